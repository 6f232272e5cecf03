package c.c.a.a.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.model.UserData;
import account.ApiClient;
import account.UserApi;
import app.activation.ActivationManager;
import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import c.c.a.a.database.SessionStore;
import c.c.a.a.sdk.model.SdkResult;
import c.c.a.a.reward.ResponseListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lp.overseas.sdk.view.activity.LoginActivity;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.NativeMgr;
import platform.server.PlatformServer;

/**
 * Starts the platform server stand-in for each test and points the SDK at it; records what the
 * game's InitListener receives.
 */
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity activity;
    protected AppActivity game;
    private ActivityController<AppActivity> gameController;
    /**
     * A Boolean, not a boolean, so null can mean the listener has not been called yet.
     */
    protected Boolean initResult;
    protected UserData loginUser;
    protected SdkResult loginResult;
    protected Boolean exitChoice;
    protected int sdkExits;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    protected final GameManager.InitListener listener = new GameManager.InitListener() {
        @Override
        public void onLoginResult(boolean isSuccess) {
            initResult = isSuccess;
        }

        @Override
        public void onLogoutResult(boolean isSuccess) {
            exitChoice = isSuccess;
        }

        @Override
        public void onPayResult(UserData userData, SdkResult result) {
            loginUser = userData;
            loginResult = result;
        }

        @Override
        public void onSdkExit() {
            sdkExits++;
        }
    };

    @Before
    public void startServer() throws Exception {
        stdout = System.out;
        // Output goes both to the real stdout and to the buffer that js() reads; autoflush is on.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true));
        // Singletons are reset before the server starts and the application is created again.
        resetSingletons();
        // The device has the Play Store, so Google sign-in is offered.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        // The server must be running before the SDK is pointed at it and the application is
        // created.
        server = PlatformServer.start();
        server.pointSdkHere();
        GameManager.getInstance().onApplicationCreate(RuntimeEnvironment.getApplication());
        // A plain activity for calls that need an activity but no game.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // stdout is restored first so a failure while stopping still prints normally.
        System.setOut(stdout);
        server.stop();
    }

    /** What the SDK sent to JS so far: the engine stand-in prints each call. */
    protected String js() {
        return printed.toString();
    }

    /**
     * The SDK's singletons live for the process; each test has a new application, so the ones
     * that hold a context or a session start again.
     */
    private static void resetSingletons() throws Exception {
        floatingbutton.FloatingButtonManager.getInstance().release();
        // Each class must keep its singleton in a static field named exactly "instance"; otherwise
        // setup fails with NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{ApiClient.class, UserApi.class, SessionStore.class, ActivationManager.class,
                sdk.core.service.event.EventManager.class, sdk.event.impl.FirebaseTracker.class, sdk.event.impl.AppsFlyerTracker.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GoogleSignIn.setDeviceAccount(null);
        LoginManager.setDeviceAccount(null, null);
        AccessToken.setCurrentAccessToken(null);
        GameService.getInstance().user = null;
        GameService.getInstance().initResult = null;
        sdk.login.view.LoginViewBase.codeSign = null;
        SdkConfig.getInstance().loggedIn = false;
        SdkConfig.getInstance().loginInfo = null;
        SdkConfig.getInstance().userInfo = null;
    }

    /** The game starts, its JS calls OnInit, and the login screen that the SDK opens is shown. */
    protected LoginActivity openLoginFromJs() throws Exception {
        // setup() runs create, start and resume.
        gameController = Robolectric.buildActivity(AppActivity.class).setup();
        game = gameController.get();
        NativeMgr.OnInit();
        // The init reply to JS must arrive before the login screen is looked for.
        await(() -> js().contains("'init','{\"code\":0}'"));
        return launch(LoginActivity.class);
    }

    /** The player leaves the game and starts it again: the old activity is destroyed, a new one calls OnInit. */
    protected LoginActivity nextStart() throws Exception {
        // The old activity goes through pause, stop and destroy in order before the next start.
        gameController.pause().stop().destroy();
        return openLoginFromJs();
    }

    /** The game starts, and a new account registers and logs in on the login screen; gives its id. */
    protected int loginNewAccount(String name) throws Exception {
        LoginActivity login = openLoginFromJs();
        click(login, org.cocos2dx.javascript.R.id.ald_login_account_fast_register);
        type(login, org.cocos2dx.javascript.R.id.ald_register_account_input, name);
        type(login, org.cocos2dx.javascript.R.id.ald_register_password_input, "secret12");
        click(login, org.cocos2dx.javascript.R.id.ald_register_submit);
        // Registration completes only when the SDK marks itself logged in.
        await(() -> SdkConfig.getInstance().loggedIn);
        return GameService.getInstance().user.userId;
    }

    /** Waits for the SDK to start this activity and gives its intent. */
    protected Intent awaitStarted(Class<? extends Activity> type) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> {
            // Each poll consumes one started intent; intents for other activities are dropped.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Whether the SDK asked to start this activity since the last look. */
    protected boolean wasStarted(Class<? extends Activity> type) {
        boolean found = false;
        // Drains the whole queue, so a later awaitStarted sees only newer starts.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // String.valueOf turns a null component into "null" rather than throwing.
            found |= String.valueOf(intent.getComponent()).contains(type.getName());
        }
        return found;
    }

    /** Creates the activity that the SDK asked to start. */
    protected <T extends Activity> T launch(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    /** Registers an account on the server through the SDK's own client; gives its user id. */
    protected int registerOnServer(String name, String password) throws Exception {
        String[] reply = new String[1];
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        client.registerAccount(name, password, (ResponseListener) r -> reply[0] = r);
        await(() -> reply[0] != null);
        // The reply is encrypted and must be decrypted before the user id can be read.
        return new org.json.JSONObject(client.decryptResult(reply[0])).getInt("user_id");
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets pending work finish: half a second of main looper and worker time. */
    protected void settle() throws Exception {
        // Polls the clock so the looper and workers keep running for the full half second.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper, its clock 10 ms a step, until the condition holds (ten seconds at most). */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper clock ahead 10 ms; the sleep gives worker threads real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
