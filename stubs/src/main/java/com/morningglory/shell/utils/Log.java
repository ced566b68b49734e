// Stand-in for the game shell's log helper: forwards to android.util.Log.
package com.morningglory.shell.utils;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
