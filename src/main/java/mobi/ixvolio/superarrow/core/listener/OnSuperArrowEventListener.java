/*
 * Callbacks for login success, which carries the user's info, for logout and for a password
 * change.
 */
package mobi.ixvolio.superarrow.core.listener;

import mobi.ixvolio.superarrow.Interface.IUserInfo;

public interface OnSuperArrowEventListener {
    void onLoginSuccess(IUserInfo userInfo);

    void onLogoutSuccess();

    void onChangePassword();
}
