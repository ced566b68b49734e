/*
 * Drives the SDK's account screens end to end against the stub server, as a user would: sign-in,
 * the profile tabs, password changes, profile edits, phone verification, the username change,
 * Facebook linking and sign-out. The helpers chain into one path. signIn fills the login screen
 * and waits for the recorder's user. openTabs relaunches the screen so the signed-in user lands on
 * MainProfileFragment. openEditProfile passes the password check into EditProfileFragment. The
 * screen field holds the activity from the latest showLogin made by these helpers, so fragment
 * lookups follow the screen opened last. Many tests then check the server's state with direct
 * UserManagementUtil calls.
 */
package mobi.ixvolio.superarrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;

public class ProfileJobsTest extends SdkTestBase {

    /**
     * Replaced on each signIn and openTabs, so fragment() never searches an earlier screen.
     */
    private SuperArrowActivity screen;

    /** Signs in on the login screen (Facebook when username is null), then opens the screen again: the tabs. */
    private View openProfile(String username, String password) {
        signIn(username, password);
        return openTabs();
    }

    /**
     * A null username presses the Facebook button, so the account is whatever LoginManager was
     * given beforehand. The method returns only once onLoginSuccess has stored a user, and a
     * refused sign-in ends in waitFor's timeout.
     */
    private void signIn(String username, String password) {
        screen = showLogin();
        View root = screen.getWindow().getDecorView();
        if (username == null) {
            click(root, R.id.facebook_login_button);
        } else {
            type(root, R.id.input_username, username);
            type(root, R.id.input_password, password);
            click(root, R.id.button_login_account);
        }
        waitFor(() -> listener.user != null);
    }

    private View openTabs() {
        screen = showLogin();
        return fragment(MainProfileFragment.class).getView();
    }

    /** The fragment of this type now on screen. */
    private <T extends Fragment> T fragment(Class<T> type) {
        // Matches the exact class, so subclasses don't count, and only a view that is currently
        // shown, so a fragment still held by the manager but hidden is skipped. The same filter
        // then returns the first match.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> onScreen(f, type)));
        return type.cast(screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> onScreen(f, type)).findFirst().get());
    }

    private static boolean onScreen(Fragment f, Class<?> type) {
        return f.getClass() == type && f.getView() != null && f.getView().isShown();
    }

    /** Waits for an alert with this message to show, whatever dialog came after it. */
    private static void waitForMessage(String message) {
        // Scans every shown dialog rather than only the latest, because another dialog can open
        // over the success alert. String.valueOf turns a missing message into "null", which never
        // matches.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
    }

    private static View dialogView() {
        // Returns the most recently created dialog, so callers read it right after the click that
        // opened it.
        return latestDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Update profile on the profile tab, the current password confirmed: the edit profile screen. */
    private View openEditProfile(View tab, String password) {
        click(tab, R.id.button_update_profile);
        View confirm = dialogView();
        type(confirm, R.id.input_value, password);
        click(confirm, R.id.button_next);
        return fragment(EditProfileFragment.class).getView();
    }

    /** A Facebook-created account sets its first password from update profile: the edit profile screen. */
    private View facebookUserInEditProfile() {
        // The id "4242" becomes the username "fb4242", as the tests below assert.
        LoginManager.getInstance().setAccount("4242", "Nguyễn Văn A", "a@example.com");
        View tab = openProfile(null, null);
        // This account has no password yet, so update profile opens a set-password dialog instead
        // of the password check. Both fields must match.
        click(tab, R.id.button_update_profile);
        View init = dialogView();
        type(init, R.id.text_new_pass, "first1");
        type(init, R.id.text_confirm_pass, "first1");
        click(init, R.id.button_next);
        waitForAlert("Đổi mật khẩu thành công");
        return fragment(EditProfileFragment.class).getView();
    }

    @Test
    public void profileTabsShowTheUserAndTheConfigPages() {
        // The signup's copy of the profile, used below to rename the account as if from another
        // device.
        UserProfile elsewhere = createAccount("hoang", "secret1");
        signIn("hoang", "secret1");
        // Renamed from another device after this sign-in: only the full profile brings the name.
        UserManagementUtil.updateProfile(game, "local_app", elsewhere, "Hoàng", null, null, null, null, null, new Ignore<>());
        // The cached profile still holds the empty name from the sign-in answer.
        assertEquals("", SuperArrow.getInstance().User().getUserProfile().getName());
        View tab = openTabs();
        // The tab shows the username at once, before the full profile loads.
        assertEquals("hoang", text(tab, R.id.text_name));
        waitFor(() -> "Hoàng".equals(SuperArrow.getInstance().User().getUserProfile().getName()));
        String base = "http://" + server.address();
        // Both config pages load from the stub server's address, which SdkTestBase gave the SDK.
        assertEquals(base + "/web/events", shadowOf((WebView) fragment(EventFragment.class).getView()).getLastLoadedUrl());
        assertEquals(base + "/web/games", shadowOf((WebView) fragment(GamesFragment.class).getView()).getLastLoadedUrl());
    }

    @Test
    public void changePassword() {
        createAccount("hoang", "secret1");
        View tab = openProfile("hoang", "secret1");
        click(tab, R.id.button_change_pass);
        View dialog = dialogView();
        // Pressing next with every field empty is refused before any request.
        click(dialog, R.id.button_next);
        waitForAlert("Vui lòng nhập đầy đủ thông tin.");
        type(dialog, R.id.text_current_pass, "wrong");
        type(dialog, R.id.text_new_pass, "secret2");
        // The new and confirm values differ (secret2 vs secret3), so the mismatch check fires even
        // though the current password is also wrong.
        type(dialog, R.id.text_confirm_pass, "secret3");
        click(dialog, R.id.button_next);
        waitForAlert("Mật khẩu mới và mật khẩu nhắc lại phải giống nhau. Vui lòng nhập lại!");
        // Only the confirm field is retyped and the other fields keep their text, so the wrong
        // current password is now what gets refused.
        type(dialog, R.id.text_confirm_pass, "secret2");
        click(dialog, R.id.button_next);
        waitForAlert("Mật khẩu hiện tại không đúng.");
        type(dialog, R.id.text_current_pass, "secret1");
        click(dialog, R.id.button_next);
        waitForAlert("Đổi mật khẩu thành công");
        waitFor(() -> listener.events.contains("changePassword"));
        // The server must refuse the old password and accept the new one.
        assertNull(UserManagementUtil.processSignin(game, "local_app", "hoang", "secret1", new Ignore<>()));
        assertEquals("hoang", UserManagementUtil.processSignin(game, "local_app", "hoang", "secret2", new Ignore<>()).getUsername());
    }

    @Test
    public void aFacebookAccountSetsItsFirstPasswordThenEditsItsProfile() {
        View edit = facebookUserInEditProfile();
        assertEquals("fb4242", text(edit, R.id.text_username));
        // The password set in the dialog signs the derived username in on the server.
        assertEquals("fb4242", UserManagementUtil.processSignin(game, "local_app", "fb4242", "first1", new Ignore<>()).getUsername());
    }

    @Test
    public void updateProfileAsksForTheCurrentPassword() {
        createAccount("hoang", "secret1");
        View tab = openProfile("hoang", "secret1");
        click(tab, R.id.button_update_profile);
        View confirm = dialogView();
        type(confirm, R.id.input_value, "wrong");
        click(confirm, R.id.button_next);
        waitForAlert("Mật khẩu không đúng.");
        // A wrong password leaves the frame container empty, with no edit screen added.
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        // The same confirm dialog stays open and takes a second try.
        type(confirm, R.id.input_value, "secret1");
        click(confirm, R.id.button_next);
        assertEquals("hoang", text(fragment(EditProfileFragment.class).getView(), R.id.text_username));
    }

    @Test
    public void editProfileSavesTheFieldsOnTheServer() {
        createAccount("hoang", "secret1");
        View tab = openProfile("hoang", "secret1");
        View edit = openEditProfile(tab, "secret1");
        type(edit, R.id.text_display_name, "Lê Hoàng");
        type(edit, R.id.text_cmnd, "012345678");
        click(edit, R.id.text_birthday);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // The month is zero-based, so 4 is May and shows as 1990/05/17 below.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(edit, R.id.text_gender);
        // Gender is picked by position in a list dialog; item 1 is the label checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(edit, R.id.text_email, "hoang@"); // refused by the screen: the server's message would differ
        click(edit, R.id.button_update_profile);
        // The malformed email blocks the whole save with the screen's own alert.
        waitForAlert("Email sai định dạng. Xin vui lòng kiểm tra lại.");
        type(edit, R.id.text_email, "hoang@example.com");
        click(edit, R.id.button_update_profile);
        waitForMessage("Cập nhật thông tin thành công.");
        // Reopening from the tab reloads the fields, so the checks see what was saved, not what
        // was typed.
        edit = openEditProfile(fragment(MainProfileFragment.class).getView(), "secret1");
        assertEquals("Lê Hoàng", text(edit, R.id.text_display_name));
        assertEquals("012345678", text(edit, R.id.text_cmnd));
        assertEquals("1990/05/17", text(edit, R.id.text_birthday));
        assertEquals("Nữ", text(edit, R.id.text_gender));
        assertEquals("hoang@example.com", text(edit, R.id.text_email));
    }

    @Test
    public void anOtherGenderIsKeptWhenAnotherFieldIsSaved() {
        createAccount("hoang", "secret1");
        View edit = openEditProfile(openProfile("hoang", "secret1"), "secret1");
        click(edit, R.id.text_gender);
        // Item 2 is the third choice and is stored as gender 3, as the last assertion shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(edit, R.id.text_email, "hoang@example.com");
        // No wait here: openEditProfile below waits for the tab to come back.
        click(edit, R.id.button_update_profile);
        edit = openEditProfile(fragment(MainProfileFragment.class).getView(), "secret1");
        assertEquals("Khác", text(edit, R.id.text_gender));
        // Only the display name changes in this save, so gender must keep the value loaded from
        // the server.
        type(edit, R.id.text_display_name, "Lê Hoàng");
        click(edit, R.id.button_update_profile);
        waitFor(() -> fragment(MainProfileFragment.class) != null);
        assertEquals(3, SuperArrow.getInstance().User().getUserProfile().getGender());
    }

    @Test
    public void addAndVerifyAPhone() {
        createAccount("hoang", "secret1");
        View edit = openEditProfile(openProfile("hoang", "secret1"), "secret1");
        click(edit, R.id.button_update_phone);
        View phoneStep = dialogView();
        type(phoneStep, R.id.input_value, "+84987654321");
        click(phoneStep, R.id.button_next);
        // Waits for a different dialog that has an input field: the code step.
        waitFor(() -> dialogView() != phoneStep && dialogView().findViewById(R.id.input_value) != null);
        View codeStep = dialogView();
        String first = server.lastPhoneCode("hoang");
        // On the code step, the back button asks for the code to be sent again.
        click(codeStep, R.id.button_back);
        waitForAlert("Mã xác nhận đã được gửi lại.");
        assertFalse(first.equals(server.lastPhoneCode("hoang")));
        // Only the latest code is used; ServerRulesTest checks that an earlier one fails.
        type(codeStep, R.id.input_value, server.lastPhoneCode("hoang"));
        click(codeStep, R.id.button_next);
        waitForAlert("Cập nhật số điện thoại thành công.");
        assertEquals("+84987654321", text(edit, R.id.text_phone));
        server.setConfigValue("cpp", "changed on the server"); // a request would show this one
        click(edit, R.id.button_update_phone);
        // The message is read right after the click with no wait, so it comes from the screen
        // itself, not from the server.
        assertEquals("Số điện thoại đã được cập nhật. Liên hệ hỗ trợ để thay đổi.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void changeTheUsernameOnce() {
        View edit = facebookUserInEditProfile();
        click(edit, R.id.button_update_username);
        View dialog = dialogView();
        type(dialog, R.id.input_value, "vana");
        click(dialog, R.id.button_next);
        waitFor(() -> "vana".equals(text(edit, R.id.text_username)));
        // After one change the button is disabled, matching the server's once-only rule.
        assertFalse(edit.findViewById(R.id.button_update_username).isEnabled());
        assertEquals("vana", UserManagementUtil.processSignin(game, "local_app", "vana", "first1", new Ignore<>()).getUsername());
    }

    @Test
    public void linkAndUnlinkFacebook() {
        View edit = facebookUserInEditProfile();
        View fb = edit.findViewById(R.id.facebook_connect_button);
        // The background drawable shows the link state, connected for an account made through
        // Facebook.
        assertEquals(R.drawable.ic_fb_connected, shadowOf(fb.getBackground()).getCreatedFromResId());
        fb.performClick();
        // Unlinking is refused while the username is still the Facebook-derived one.
        waitForAlert("Phải đổi tên tài khoản trước khi thoát liên kết Facebook.");
        click(edit, R.id.button_update_username);
        type(dialogView(), R.id.input_value, "vana");
        click(dialogView(), R.id.button_next);
        waitFor(() -> "vana".equals(text(edit, R.id.text_username)));
        // Looked up again after the rename; this view is then followed through the unlink and
        // relink.
        View fbNow = edit.findViewById(R.id.facebook_connect_button);
        fbNow.performClick();
        // Unlinking asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAlert("Xóa kết nối Facebook thành công");
        assertEquals(R.drawable.ic_fb_not_connected, shadowOf(fbNow.getBackground()).getCreatedFromResId());
        fbNow.performClick();
        waitForAlert("Kết nối Facebook thành công");
        assertEquals(R.drawable.ic_fb_connected, shadowOf(fbNow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void exitSignsOut() {
        createAccount("hoang", "secret1");
        View tab = openProfile("hoang", "secret1");
        click(tab, R.id.button_exit);
        // The logout event reaches the listener before the stored sign-in state and token are
        // cleared.
        waitFor(() -> listener.events.contains("logout"));
        waitFor(() -> !PreferenceUtil.isSignedIn(game));
        assertNull(PreferenceUtil.getStoredUserToken(game));
    }
}
