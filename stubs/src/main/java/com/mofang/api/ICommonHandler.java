// Stand-in for the game shell's common platform handler interface (implemented by the game activity).
package com.mofang.api;

public interface ICommonHandler {
    String getChannelId();

    String getChannelInfo();

    void onPlatformInit();

    boolean isNeedPlatformInit();

    boolean isCustomAppUpdate();

    void customAppUpdate(String url, String versionName, boolean isForceUpdate);

    void onExit(EventArgs args);

    void onExitCanceled(EventArgs args);

    void showExitDlg();

    void submitUserData(String extendData);

    void onEnterGame(String extendData);
}
