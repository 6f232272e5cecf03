package c.c.a.a.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.data.model.UserData;
import account.ApiClient;
import account.UserApi;
import app.activation.ActivationManager;
import app.sdk.core.GameService;
import app.sdk.core.SdkConfig;
import c.c.a.a.database.SessionStore;
import c.c.a.a.sdk.model.SdkResult;
import platform.server.PlatformServer;

/**
 * Starts the platform server stand-in for each test and points the SDK at it; records what the
 * game's InitListener receives.
 */
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity activity;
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
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true));
        resetSingletons();
        server = PlatformServer.start();
        server.pointSdkHere();
        GameManager.getInstance().onApplicationCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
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
        for (Class<?> type : new Class<?>[]{ApiClient.class, UserApi.class, SessionStore.class, ActivationManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GameService.getInstance().user = null;
        GameService.getInstance().initResult = null;
        SdkConfig.getInstance().loggedIn = false;
        SdkConfig.getInstance().loginInfo = null;
        SdkConfig.getInstance().userInfo = null;
    }

    /** Runs the main looper, its clock 10 ms a step, until the condition holds (ten seconds at most). */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
