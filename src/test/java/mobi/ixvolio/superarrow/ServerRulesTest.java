/*
 * Calls UserManagementUtil directly against the stub server and checks the messages it reports.
 * The cases are an unknown account, an expired stored token, the one-time username change and the
 * replacement of a phone code. Each call gets a fresh listener from record(), and assertions read
 * its result as soon as the call returns.
 */
package mobi.ixvolio.superarrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;

/**
 * The server's rules that the account jobs rest on, through the SDK's own requests.
 */
public class ServerRulesTest extends SdkTestBase {

    /**
     * "ok" after a success, the message after a failure, or null if the listener was not called.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    @SuppressWarnings({"rawtypes", "unchecked"})
    private OnProcessDoneListener record() {
        result.set(null);
        return new OnProcessDoneListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                result.set("ok");
            }

            @Override
            public void onFailure(String message) {
                result.set(message);
            }
        };
    }

    @Test
    public void signInRefusesAnUnknownAccountAndAStaleStoredToken() {
        assertNull(UserManagementUtil.processSignin(game, "local_app", "nobody", "pw", record()));
        assertEquals("Tài khoản không tồn tại.", result.get());
        UserProfile stale = createAccount("hoang", "secret1");
        stale.setUserToken("expired");
        PreferenceUtil.storeUserCredentials(game, stale);
        // With no username or password the sign-in falls back to the stored credentials, here a
        // profile whose token was set to "expired".
        assertNull(UserManagementUtil.processSignin(game, "local_app", record()));
        assertEquals("Phiên đăng nhập đã hết hạn.", result.get());
    }

    @Test
    public void theUsernameChangesOnlyOnce() {
        UserProfile user = UserManagementUtil.processSignup(game, "local_app",
                new UserSigninInfo("777", "fbtoken", AccountProvider.FACEBOOK, "b@example.com", "B", ""), record());
        // The account was created through Facebook, so "binh" is its first rename and succeeds,
        // while "binh2" is refused.
        UserManagementUtil.updateUsername(game, "local_app", user, "binh", record());
        assertEquals("ok", result.get());
        UserManagementUtil.updateUsername(game, "local_app", user, "binh2", record());
        assertEquals("Bạn chỉ được đổi tên tài khoản một lần.", result.get());
    }

    @Test
    public void onlyTheLastPhoneCodeVerifies() {
        UserProfile user = createAccount("hoang", "secret1");
        UserManagementUtil.updatePhone(game, "local_app", user, "0912345678", record());
        String first = server.lastPhoneCode("hoang");
        // The resend replaces the first code, so verifying with it fails.
        UserManagementUtil.retrySendPhoneVerifyCode(game, "local_app", user, record());
        UserManagementUtil.verifyPhone(game, "local_app", user, "0912345678", first, record());
        assertEquals("Mã xác nhận không đúng.", result.get());
        UserManagementUtil.verifyPhone(game, "local_app", user, "0912345678", server.lastPhoneCode("hoang"), record());
        // A successful verify updates the passed profile's number in place.
        assertEquals("0912345678", user.getTelNumber());
    }
}
