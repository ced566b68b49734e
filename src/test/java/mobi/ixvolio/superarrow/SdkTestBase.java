/*
 * Gives each test a fresh SDK. The SuperArrow singleton is cleared, a stub AccountServer is
 * started and set as both the auth URL and the cached server address, and a game MainActivity is
 * built and asked for the server config. Helpers drive the UI from the test thread: showLogin and
 * launchStarted turn the activity the game starts into a running SuperArrowActivity, waitFor pumps
 * the main looper until a condition holds, and type and click act on views by id.
 */
package mobi.ixvolio.superarrow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.morningglory.shell.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mobi.ixvolio.superarrow.Interface.IUserInfo;
import mobi.ixvolio.superarrow.core.listener.ISuperArrowListener;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;
import stubserver.AccountServer;
import vn.ralletix.chiton.volam.MainActivity;

/**
 * Each test: a fresh SDK in a started game activity, pointed at a stub server of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AccountServer server;
    protected MainActivity game;
    /**
     * Passed to every showLogin and never reset, so its events build up over the whole test.
     */
    protected final Recorder listener = new Recorder();
    /** The lifecycle of the last screen that launchStarted opened. */
    protected ActivityController<SuperArrowActivity> screenLifecycle;

    @Before
    public void startServerAndGame() throws Exception {
        // Cleared through reflection so getInstance builds a new SDK instead of keeping the
        // previous test's state.
        Field instance = SuperArrow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginManager.getInstance().setAccount(null, null, null);
        server = new AccountServer(0);
        server.start();
        // Set before the game is built so its auth requests go to this test's server.
        Config.instance().setString("AuthUrl", "http://" + server.address() + "/game/auth");
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceUtil.setServerSettingToCache(game, server.address());
        SuperArrow.getInstance().requestServerConfig(game);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game's SDK listener: what it was told, in order. */
    public static class Recorder implements ISuperArrowListener {
        /**
         * Copy-on-write so tests can iterate the list while callbacks append.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * volatile so a user set on another thread is seen by waitFor's polling.
         */
        public volatile IUserInfo user;

        @Override
        public void onLoginSuccess(IUserInfo userInfo) {
            user = userInfo;
            events.add("login " + userInfo.getUsername());
        }

        @Override
        public void onLogoutSuccess() {
            events.add("logout");
        }

        @Override
        public void onChangePassword() {
            events.add("changePassword");
        }

        @Override
        public void onLoadConfigSuccess() {
            events.add("configLoaded");
        }

        @Override
        public void onLoadConfigError(String error) {
            events.add("configError " + error);
        }
    }

    /** Creates an account on the server through the SDK, then forgets its stored sign-in. */
    protected UserProfile createAccount(String username, String password) {
        // processSignup returns the created profile directly, so its callbacks are ignored.
        UserProfile profile = UserManagementUtil.processSignup(game, "local_app",
                new UserSigninInfo(username, password, AccountProvider.IXVOLIO, ""), new Ignore<>());
        // Drops the credentials the signup stored, so the next login screen starts signed out.
        PreferenceUtil.clearUserCredentials(game);
        return profile;
    }

    static class Ignore<T> implements OnProcessDoneListener<T> {
        @Override
        public void onSuccess(T object) {
        }

        @Override
        public void onFailure(String message) {
        }
    }

    /** showLogin from the game, then the screen it starts, as Android would launch it. */
    protected SuperArrowActivity showLogin() {
        SuperArrow.getInstance().showLogin(game, listener);
        return launchStarted();
    }

    protected SuperArrowActivity launchStarted() {
        // Robolectric only records the intent of startActivityForResult, so the screen is taken
        // from it and launched by hand.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // getNext consumes the recorded intent, so the next call waits for a newer one; the peek
        // in the wait leaves it in place.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // setup runs create, start and resume, so the views exist before the test touches them.
        screenLifecycle = Robolectric.buildActivity(SuperArrowActivity.class, intent).setup();
        return screenLifecycle.get();
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" after about ten seconds of polling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the main looper's pending work, then sleeps 5 ms so worker threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an alert dialog with this message. */
    protected static void waitForAlert(String message) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest alert is checked, so an alert covered by a later one is missed.
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
        });
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper; results from worker threads still
        // need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
