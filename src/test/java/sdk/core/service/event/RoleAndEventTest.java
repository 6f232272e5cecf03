/*
 * Tests how role data and custom events sent from JS, and events tracked directly through
 * EventManager, reach the server and the trackers' log output. role builds the JSON that
 * OnRoleDataUp takes, and logged counts the lines under a log tag that start with a given text.
 * Most assertions therefore count how often a tracker logged an event. Role tests log in a new
 * account first, so the uid sent can match or miss the session's user.
 */
package sdk.core.service.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lp.overseas.sdk.view.activity.LoginActivity;

import org.cocos2dx.javascript.NativeMgr;
import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import c.c.a.a.sdk.SdkTestBase;
import sdk.core.service.event.type.EventType;

@RunWith(RobolectricTestRunner.class)
public class RoleAndEventTest extends SdkTestBase {

    /**
     * uid is turned into a string, and the other fields are fixed, so only uid, action and level
     * differ between calls.
     */
    private static String role(Object uid, String action, String level) throws Exception {
        return new JSONObject().put("uid", "" + uid).put("serverId", "s1").put("serverName", "Server 1").put("roleId", "r1")
                .put("roleName", "Hero").put("roleLevel", level).put("vipLevel", "2").put("balance", "150").put("action", action).toString();
    }

    /**
     * This is a prefix match, so a prefix without parameters counts every logging of that event
     * whatever its data.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(text)).count();
    }

    @Test
    public void roleCreateLevelUpAndLoginReachTheServerAndTheTrackers() throws Exception {
        int uid = loginNewAccount("roles001");

        NativeMgr.OnRoleDataUp(role(uid, "create", "1"));
        NativeMgr.OnRoleDataUp(role(uid, "levelUp", "2"));
        NativeMgr.OnRoleDataUp(role(uid, "login", "2"));

        // The server keeps its own names. create arrives as add and levelUp as level, and the
        // fields use snake_case names such as role_name and vip_level.
        await(() -> server.roles.size() == 3);
        JSONObject created = server.roles.get(0);
        assertEquals("add", created.getString("action"));
        assertEquals("Hero", created.getString("role_name"));
        assertEquals("150", created.getString("balance"));
        assertEquals("2", created.getString("vip_level"));
        assertEquals("level", server.roles.get(1).getString("action"));
        assertEquals("2", server.roles.get(1).getString("role_level"));
        assertEquals("login", server.roles.get(2).getString("action"));
        // The role id is also kept in the SDK's user info.
        assertEquals("r1", SdkConfig.getInstance().userInfo.getRoleId());
        // Each tracker event is expected exactly once, one for each mapped action.
        assertEquals(1, logged("AppsFlyerLib", "logEvent createdRole"));
        assertEquals(1, logged("AppsFlyerLib", "logEvent loginRole"));
        assertEquals(1, logged("FirebaseAnalytics", "logEvent level_up"));
    }

    @Test
    public void aRoleOfAnotherUserFailsAndEndsTheSession() throws Exception {
        int uid = loginNewAccount("roles001");

        // uid + 1 cannot match the logged-in user, so the role call fails. The toast and the
        // cleared session are checked without waiting, and only the logout notify to JS is
        // awaited.
        NativeMgr.OnRoleDataUp(role(uid + 1, "create", "1"));

        assertEquals("Account login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(SdkConfig.getInstance().loggedIn);
        assertNull(GameService.getInstance().user);
        await(() -> js().contains("'logout'"));
    }

    @Test
    public void aCustomEventIsSentOncePerInstallUnlessRepeated() throws Exception {
        openLoginFromJs();
        String once = new JSONObject().put("eventName", "tutorial_done").put("eventData", "step 5").put("repeat", false).toString();
        // With repeat false the event should log once in total, and with repeat true it should log
        // on every call. Two calls each should give counts of 1 and 2.
        String every = new JSONObject().put("eventName", "battle_won").put("eventData", "3").put("repeat", true).toString();

        NativeMgr.OnTrackEvent(once);
        NativeMgr.OnTrackEvent(once);
        NativeMgr.OnTrackEvent(every);
        NativeMgr.OnTrackEvent(every);

        assertEquals(1, logged("AppsFlyerLib", "logEvent tutorial_done {tutorial_done=step 5}"));
        // This prefix stops before a closing brace, so other parameters may follow the event data
        // in that log line.
        assertEquals(1, logged("FirebaseAnalytics", "logEvent tutorial_done {tutorial_done=step 5"));
        assertEquals(2, logged("AppsFlyerLib", "logEvent battle_won"));
        assertEquals(2, logged("FirebaseAnalytics", "logEvent battle_won"));
    }

    @Test
    public void reportTypeZeroReportsEveryTimeOtherwiseOnce() throws Exception {
        openLoginFromJs();
        EventManager events = EventManager.getInstance();

        // The default report type logs both of these tracks. After reportType becomes 1, only one
        // of the next two logs, so the total is 2 + 1 = 3.
        events.track(activity, EventType.GAME_CREATE_ROLE, null);
        events.track(activity, EventType.GAME_CREATE_ROLE, null);
        GameService.getInstance().initResult.reportType = "1";
        events.track(activity, EventType.GAME_CREATE_ROLE, null);
        events.track(activity, EventType.GAME_CREATE_ROLE, null);

        assertEquals(3, logged("AppsFlyerLib", "logEvent createdRole"));
    }

    @Test
    public void nextDayLoginIsSentOnceAndOnlyOnTheDayAfterRegistering() throws Exception {
        loginNewAccount("days0001");
        EventManager events = EventManager.getInstance();
        // Times are in seconds, matching how regTime is set below.
        long now = System.currentTimeMillis() / 1000;

        // Thirty-two days after registering is too late, so this track logs nothing. At 25 hours
        // it is the next day, so the next track logs and the one after it is skipped as already
        // sent, which gives 1.
        GameService.getInstance().user.regTime = now - 32 * 86400;
        events.track(activity, EventType.SDK_LOGIN, null);
        GameService.getInstance().user.regTime = now - 25 * 3600;
        events.track(activity, EventType.SDK_LOGIN, null);
        events.track(activity, EventType.SDK_LOGIN, null);

        assertEquals(1, logged("AppsFlyerLib", "logEvent next_day_login"));
    }

    @Test
    public void anEventBeforeSdkInitStillReachesTheOtherTracker() {
        // This runs on the application with no openLoginFromJs or init2, so GameService has no
        // init result. The role login event is still expected to log once under the AppsFlyerLib
        // tag.
        EventManager.getInstance().track(RuntimeEnvironment.getApplication(), EventType.GAME_LOGIN_ROLE, null);

        assertEquals(1, logged("AppsFlyerLib", "logEvent loginRole"));
    }
}
