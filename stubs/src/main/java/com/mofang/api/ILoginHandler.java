// Stand-in for the game shell's login handler interface (implemented by the game activity).
package com.mofang.api;

public interface ILoginHandler {
    void onLogin(EventArgs args);

    void onLoginError(EventArgs args);

    void onLoginCompleted(EventArgs args);

    void logout();

    boolean isAccountManager();

    void onAccountManage(EventArgs args);

    void showUserCenter();

    void setFloatBtnVisible(boolean visible);
}
