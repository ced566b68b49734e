/*
 * Robolectric tests that drive the SDK login flow against a stub server. They type into the login
 * screen's fields, click its buttons, and then wait for a result: a callback on the shared
 * listener, an alert, a dialog, or a started activity. The cases cover config loading, sign-in and
 * registration with their error alerts, a stored sign-in reused after the SDK singleton is reset,
 * the Facebook and forgot-password paths, the phone-verification steps, the ad dialog after login,
 * and the tracking and push calls. Tests open the screen through openLogin, which sets the screen
 * and root fields that signIn then relies on.
 */
package mobi.ixvolio.superarrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;

public class LoginJobsTest extends SdkTestBase {

    /**
     * JUnit creates a new instance for each test, so both fields start null and openLogin must run
     * before signIn.
     */
    private SuperArrowActivity screen;
    private View root;

    private void openLogin() {
        screen = showLogin();
        root = screen.getWindow().getDecorView();
    }

    private void signIn(String username, String password) {
        type(root, R.id.input_username, username);
        type(root, R.id.input_password, password);
        // This only clicks; the result arrives asynchronously, so callers then wait on the
        // listener or on an alert.
        click(root, R.id.button_login_account);
    }

    @Test
    public void configLoadsAndTheLoginScreenOpens() {
        openLogin();
        // The config callback must be the listener's first recorded event.
        assertEquals("configLoaded", listener.events.get(0));
        assertTrue(root.findViewById(R.id.input_username).isShown());
    }

    @Test
    public void withNoServerTheConfigErrorComesAndNoScreen() {
        // Stopping the server before showLogin makes the config request fail, so the first event
        // is the config error with its message appended.
        server.stop();
        SuperArrow.getInstance().showLogin(game, listener);
        waitFor(() -> !listener.events.isEmpty());
        assertEquals("configError Không tải được dữ liệu. Kiểm tra lại kết nối mạng.", listener.events.get(0));
        // Runs the pending main-looper tasks, so a late start of the login activity would be
        // recorded before the test checks that none was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void signInWithUsernameAndPassword() {
        UserProfile account = createAccount("hoang", "secret1");
        openLogin();
        signIn("hoang", "secret1");
        waitFor(() -> listener.user != null);
        assertEquals(account.getId(), listener.user.getId());
        assertEquals("hoang", listener.user.getUsername());
        // The token handed to the game must equal the one stored on the device.
        assertEquals(PreferenceUtil.getStoredUserToken(game), listener.user.getUserToken());
        waitFor(screen::isFinishing);
        // Mode 0 is MODE_PRIVATE. Only the username is remembered under these preferences, and the
        // password must be absent.
        SharedPreferences remembered = game.getSharedPreferences(LoginFragment.PREFS_NAME, 0);
        assertEquals("hoang", remembered.getString("username", null));
        assertFalse(remembered.contains("password"));
    }

    @Test
    public void closeEndsTheScreenWhenTheGameGaveNoListener() {
        // The close button must still end the screen even when the game passed a null listener.
        SuperArrow.getInstance().showLogin(game, null);
        SuperArrowActivity screen = launchStarted();
        click(screen.getWindow().getDecorView(), R.id.image_close);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signInErrorsShowTheirDialogs() {
        createAccount("hoang", "secret1");
        openLogin();
        // Empty fields get their own alert, and a wrong password gets a different one; neither
        // path calls back with a user.
        signIn("", "");
        waitForAlert("Vui lòng nhập tên tài khoản và mật khẩu.");
        signIn("hoang", "wrong");
        waitForAlert("Sai mật khẩu.");
        assertNull(listener.user);
    }

    @Test
    public void registerCreatesAndSignsInANewAccount() {
        openLogin();
        // On the login screen, the same button first opens the registration form; the second
        // click, after typing, submits it.
        click(root, R.id.button_register_account);
        type(root, R.id.input_username, "lan");
        type(root, R.id.input_password, "pw1");
        type(root, R.id.input_confirm_pass, "pw1");
        click(root, R.id.button_register_account);
        waitFor(() -> listener.user != null);
        assertEquals("lan", listener.user.getUsername());
        assertTrue(loggedEvent("signup_successfully"));
    }

    private static boolean loggedEvent(String name) {
        // Relies on the analytics logger writing each event to the log under the AppEventsLogger
        // tag as "logEvent <name>".
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.equals("logEvent " + name));
    }

    @Test
    public void registerErrorsShowTheirDialogs() {
        createAccount("lan", "pw1");
        openLogin();
        click(root, R.id.button_register_account);
        click(root, R.id.button_register_account);
        // Each alert is awaited before the next step, so the three checks appear in order: missing
        // fields, mismatched confirmation, existing name.
        waitForAlert("Vui lòng nhập tên tài khoản,mật khẩu và mật khẩu nhắc lại.");
        type(root, R.id.input_username, "lan");
        type(root, R.id.input_password, "pw1");
        type(root, R.id.input_confirm_pass, "pw2");
        click(root, R.id.button_register_account);
        waitForAlert("Mật khẩu mới và mật khẩu nhắc lại phải giống nhau. Vui lòng nhập lại!");
        // The other fields keep their text between attempts, so only the confirmation is retyped
        // to reach the duplicate-name check.
        type(root, R.id.input_confirm_pass, "pw1");
        click(root, R.id.button_register_account);
        waitForAlert("Tên tài khoản đã tồn tại.");
    }

    @Test
    public void aStoredSignInIsUsedWhenTheScreenOpensAgain() throws Exception {
        createAccount("hoang", "secret1");
        openLogin();
        signIn("hoang", "secret1");
        waitFor(() -> listener.user != null);
        long id = listener.user.getId();
        // The game starts again: a new SDK, the stored sign-in kept.
        Field instance = SuperArrow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        listener.user = null;
        // A new game activity is built as well, so the second login cannot reuse the first
        // activity's in-memory state.
        game = org.robolectric.Robolectric.buildActivity(vn.ralletix.chiton.volam.MainActivity.class).setup().get();
        openLogin();
        // No credentials are typed this time; the user must come from the stored sign-in.
        waitFor(() -> listener.user != null);
        assertEquals(id, listener.user.getId());
    }

    @Test
    public void facebookLoginSignsUpWithProviderFacebook() {
        // Sets up the Facebook account the login will return; the expected username is "fb"
        // followed by its id.
        LoginManager.getInstance().setAccount("4242", "Nguyễn Văn A", "a@example.com");
        openLogin();
        click(root, R.id.facebook_login_button);
        waitFor(() -> listener.user != null);
        assertEquals("fb4242", listener.user.getUsername());
        assertTrue(SuperArrow.getInstance().User().getUserProfile().getSocialConnected().contains(2));
    }

    @Test
    public void forgotPasswordSendsAnSmsToTheConfigNumber() {
        openLogin();
        click(root, R.id.button_forgot_pass);
        Dialog dialog = latestDialog();
        click(dialog.getWindow().getDecorView(), R.id.button_next);
        // An empty input raises an alert but leaves the dialog open, so the same dialog is reused
        // for the second attempt.
        waitForAlert("Bạn phải nhập tên tài khoản vào!");
        type(dialog.getWindow().getDecorView(), R.id.input_value, "hoang");
        click(dialog.getWindow().getDecorView(), R.id.button_next);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The SMS goes to the number from the server config, and its body is a fixed prefix
        // followed by the typed username.
        assertEquals("sms:8088", sms.getDataString());
        assertEquals("MK hoang", sms.getStringExtra("sms_body"));
    }

    @Test
    public void showTelAsksForThePhoneAndVerifiesTheCode() {
        createAccount("hoang", "secret1");
        // Makes the server ask this account for a phone number after sign-in, so a phone dialog
        // follows the login.
        server.setShowTel("hoang", true);
        openLogin();
        signIn("hoang", "secret1");
        waitFor(() -> listener.user != null);
        View phoneStep = latestDialog().getWindow().getDecorView();
        click(phoneStep, R.id.button_next);
        // Two refusals come before any valid number: an empty input, then one that fails the
        // format check.
        waitForAlert("Vui lòng nhập số điện thoại.");
        type(phoneStep, R.id.input_value, "abc");
        click(phoneStep, R.id.button_next);
        waitForAlert("Số điện thoại sai định dạng.");
        type(phoneStep, R.id.input_value, "0912345678");
        click(phoneStep, R.id.button_next);
        // The code step is a new dialog that reuses the same input id, so it is told apart from
        // the phone step by its decor view.
        waitFor(() -> latestDialog().findViewById(R.id.input_value) != null
                && latestDialog().getWindow().getDecorView() != phoneStep);
        View codeStep = latestDialog().getWindow().getDecorView();
        screenLifecycle.pause().stop(); // the player reads the code in the SMS app
        // Returning from the SMS app must neither finish the screen nor close the code dialog.
        screenLifecycle.restart().start().resume();
        assertFalse(screen.isFinishing());
        assertTrue(codeStep.isShown());
        String first = server.lastPhoneCode("hoang");
        // In the code step the back button asks for the code again, so a second, different code is
        // issued and only that one is typed.
        click(codeStep, R.id.button_back);
        waitForAlert("Mã xác nhận đã được gửi lại.");
        String second = server.lastPhoneCode("hoang");
        assertTrue(!first.equals(second));
        type(codeStep, R.id.input_value, second);
        click(codeStep, R.id.button_next);
        waitForAlert("Cập nhật số điện thoại thành công.");
        // The profile's phone updates asynchronously after the success alert, so the test waits
        // for it.
        waitFor(() -> "0912345678".equals(SuperArrow.getInstance().User().getUserProfile().getTelNumber()));
        waitFor(screen::isFinishing);
    }

    @Test
    public void adsShowAfterLogin() {
        createAccount("hoang", "secret1");
        openLogin();
        signIn("hoang", "secret1");
        // The ad dialog is recognised by an ImageView as the only child of its content, which is
        // how AdUtil builds it.
        waitFor(() -> latestDialog() != null && findImage(latestDialog()) != null);
    }

    @Test
    public void adsShowAfterLoginWhenThePhoneIsKnown() {
        UserProfile account = createAccount("hoang", "secret1");
        // Giving the account a phone beforehand checks that the ad still appears when there is no
        // phone to ask for.
        UserManagementUtil.updateProfile(game, "local_app", account, null, null, null, null, null, "0912345678", new Ignore<>());
        server.setShowTel("hoang", true);
        openLogin();
        signIn("hoang", "secret1");
        waitFor(() -> latestDialog() != null && findImage(latestDialog()) != null);
    }

    @Test
    public void adsShowAfterLoginWhenThePhoneStepIsDeclined() {
        createAccount("hoang", "secret1");
        server.setShowTel("hoang", true);
        openLogin();
        signIn("hoang", "secret1");
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.input_value) != null);
        // Back on the phone step is the decline path: the ad must still follow and the screen must
        // finish.
        click(latestDialog().getWindow().getDecorView(), R.id.button_back);
        waitFor(() -> latestDialog() != null && findImage(latestDialog()) != null);
        assertTrue(screen.isFinishing());
    }

    private static ImageView findImage(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        // Returns null instead of throwing for empty or non-image content, so it can be polled
        // inside waitFor.
        View child = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        return child instanceof ImageView ? (ImageView) child : null;
    }

    @Test
    public void analyticsTrackingAndPushReachTheirServicesAfterLogin() {
        createAccount("hoang", "secret1");
        openLogin();
        signIn("hoang", "secret1");
        // The test waits for push registration, then expects exactly one tracking call to have
        // arrived.
        waitFor(() -> server.pushRegistrations().size() == 1);
        assertEquals(1, server.trackings().size());
        assertTrue(loggedEvent("login_successfully"));
    }
}
