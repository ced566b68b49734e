// Stand-in for the game shell's login bridge: records that the account SDK logged out.
package com.morningglory.shell;

public class GardeniaLogin {
    public static void sdkLogout(boolean flag) {
        android.util.Log.i("GardeniaLogin", "sdkLogout " + flag);
    }
}
