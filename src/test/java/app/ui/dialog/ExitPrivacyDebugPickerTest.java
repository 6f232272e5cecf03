/*
 * Robolectric tests for the screens the player sees on top of the game activity: the back-press
 * quit dialog, the paged privacy policy, the debug settings dialog, the camera-or-gallery photo
 * picker, and clipboard copy and read. Most tests first call openLoginFromJs so that the game
 * activity and the JS bridge exist. They then click views by id and use await until js(), the
 * captured standard output, shows the expected bridge call. The picker tests share the picked and
 * open fields. openPicker keeps the game's started-for-result request in open, and pick returns
 * the selector's result to the game under that intent, so the uri callback fills picked.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lp.overseas.sdk.view.activity.CameraAndPhotoSelector;
import com.lp.overseas.sdk.view.activity.PrivacyPolicyActivity;

import org.cocos2dx.javascript.NativeMgr;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.activation.LocalStore;
import c.c.a.a.sdk.GameManager;
import c.c.a.a.sdk.SdkTestBase;
import device.info.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class ExitPrivacyDebugPickerTest extends SdkTestBase {

    @Test
    public void backPressAsksAndReportsQuitToJs() throws Exception {
        // onBackPressed needs a live game activity, and openLoginFromJs creates it and waits until
        // init reaches JS.
        openLoginFromJs();

        game.onBackPressed();
        // The latest dialog is the one the back press opened. Its action button is the quit
        // choice, and JS should then see the exit notify with code 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.gowan_dialog_action).performClick();

        await(() -> js().contains("'exit','{\"code\":0}'"));
    }

    @Test
    public void backPressAsksAndReportsNotNowToJs() throws Exception {
        openLoginFromJs();

        game.onBackPressed();
        // The cancel button is the not-now choice, which JS should see as the exit notify with
        // code 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.gowan_dialog_cancel).performClick();

        await(() -> js().contains("'exit','{\"code\":1}'"));
    }

    @Test
    public void privacyPolicyPagesWithTheArrowsAndEnterCloses() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Window focus is given explicitly before the first page is read.
        policy.onWindowFocusChanged(true);
        TextView text = policy.findViewById(R.id.ald_privacy_policy_txt);
        String first = text.getText().toString();
        assertTrue(first.startsWith("Privacy Policy"));

        // Going right and then left must bring back exactly the first page's text, so each arrow
        // moves one page.
        policy.findViewById(R.id.ald_privacy_policy_right_arrow).performClick();
        assertNotEquals(first, text.getText().toString());
        policy.findViewById(R.id.ald_privacy_policy_left_arrow).performClick();
        assertEquals(first, text.getText().toString());

        // The enter button closes the screen, which shows up here as the activity finishing.
        policy.findViewById(R.id.ald_privacy_policy_enter).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void debugSettingsAreSavedAndReadBackByAppUtil() {
        DebugSettingDialog dialog = new DebugSettingDialog(activity);
        dialog.show();
        ((android.widget.CheckBox) dialog.findViewById(R.id.checkBoxEnvironmentSetting)).setChecked(true);
        ((TextView) dialog.findViewById(R.id.edit_text_app_id)).setText("1002");
        ((TextView) dialog.findViewById(R.id.edit_text_game_id)).setText("2002");
        ((TextView) dialog.findViewById(R.id.edit_text_channel_Id)).setText("7");

        // Nothing is asserted until the apply button is clicked. The typed ids and the ticked box
        // are expected to be written then and read back through LocalStore and AppUtil.
        dialog.findViewById(R.id.ald_application).performClick();

        assertTrue(LocalStore.getBooleanPref(activity, "OPEN_DEBUG"));
        assertEquals("1002", AppUtil.getAppId(activity));
        assertEquals("2002", AppUtil.getGameId(activity));
        assertEquals("7", AppUtil.getChannelId(activity));
    }

    /**
     * This is a one-slot array so the lambda in openPicker can store the callback's uri. It stays
     * null when the picker answers without one. JUnit makes a new test instance per test, so each
     * test starts with it empty.
     */
    private final Uri[] picked = new Uri[1];
    /**
     * The game's request to open the selector. pick delivers the selector's result back under this
     * same intent.
     */
    private ShadowActivity.IntentForResult open;

    /** The game opens the picker on a device with a camera app and these permissions granted. */
    private CameraAndPhotoSelector openPicker(String... granted) throws Exception {
        openLoginFromJs();
        // The permissions are granted before choosePhoto2, so the selector finds them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // This registers a camera app for the image capture intent, so that a query for it
        // resolves to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        GameManager.getInstance().choosePhoto2(game, uri -> picked[0] = uri);
        // Robolectric only records the activity the game asked for, so the selector is built by
        // hand from that recorded intent.
        open = shadowOf(game).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CameraAndPhotoSelector.class, open.intent).setup().get();
    }

    /** The player takes the button, and the camera or gallery answers. */
    private Uri pick(int button, Intent answer) throws Exception {
        // Both media and camera permissions are granted up front, so the click goes straight to
        // the camera or gallery and not to a permission request.
        CameraAndPhotoSelector selector = openPicker(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        selector.findViewById(button).performClick();
        // This is the camera or gallery request that the selector started after the click.
        ShadowActivity.IntentForResult source = shadowOf(selector).getNextStartedActivityForResult();
        // The source answers with success and the given intent.
        shadowOf(selector).receiveResult(source.intent, Activity.RESULT_OK, answer);
        // The result code and intent that the selector set for itself are passed on to the game.
        // This completes the round trip that ends in the uri callback.
        shadowOf(game).receiveResult(open.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        return picked[0];
    }

    @Test
    public void thePickedImageReachesTheUriCallback() throws Exception {
        Uri image = Uri.parse("content://media/external/images/media/42");

        // The gallery's answer carries the image in its data, which should reach the callback
        // unchanged.
        assertEquals(image, pick(R.id.ald_selector_photo, new Intent().setData(image)));
    }

    @Test
    public void theCamerasPhotoReachesTheUriCallback() throws Exception {
        Uri photo = Uri.parse("file:///sdcard/DCIM/photo-7.jpg");

        // A file uri in the camera's data passes through the same way as a content uri.
        assertEquals(photo, pick(R.id.ald_selector_camera, new Intent().setData(photo)));
    }

    @Test
    public void aCameraAnswerWithoutAPhotoSaysSoAndGivesNoUri() throws Exception {
        // An answer with only an extra and no data gives a null uri, and it should give the
        // not-found toast.
        assertNull(pick(R.id.ald_selector_camera, new Intent().putExtra("note", "no thumbnail")));
        assertEquals(game.getString(R.string.ald_no_found_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void belowAndroid13TheCameraAndNotTheGalleryOpensAfterTheGrant() throws Exception {
        // SDK_INT is set to 32, one below Android 13, and restored in finally so that later tests
        // see the real value.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            // No permissions are granted, so the camera click must first ask for them.
            CameraAndPhotoSelector selector = openPicker();
            selector.findViewById(R.id.ald_selector_camera).performClick();
            String[] asked = shadowOf(selector).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // The test grants whatever the selector asked for. It then replies with request code 0
            // and a results array of zeros, zero being PERMISSION_GRANTED.
            selector.onRequestPermissionsResult(0, asked, new int[asked.length]);

            // After the grant, the next activity started should be image capture and not a gallery
            // pick.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(selector).getNextStartedActivityForResult().intent.getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void clipboardCopyAndReadReachJsAndANonTextClipDoesNotThrow() throws Exception {
        openLoginFromJs();

        // copyText reports the copied text to JS, and the first getClipboardText reads the same
        // text back.
        NativeMgr.copyText("invite-code-7");
        NativeMgr.getClipboardText();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // A raw-uri clip has no text, so the second read has to turn the uri into text without
        // throwing. The slashes reach the output escaped, hence the backslashes in the expected
        // string.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://game.example/x")));
        NativeMgr.getClipboardText();

        // All three bridge calls must appear in the captured output, but their order is not
        // checked.
        await(() -> js().contains("'copyText','{\"code\":0,\"msg\":\"invite-code-7\"}'")
                && js().contains("'getClipboardText','{\"code\":0,\"msg\":\"invite-code-7\"}'")
                && js().contains("'getClipboardText','{\"code\":0,\"msg\":\"https:\\\\/\\\\/game.example\\\\/x\"}'"));
    }
}
