/*
 * Two static helpers: a hex digest of a text, and a read of the device's Android ID setting.
 */
package mobi.ixvolio.superarrow.core.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, as the server compares passwords.
     */
    public static String MD5(String text) {
        try {
            // UTF-8 is fixed so the digest doesn't depend on the device's default charset; a null
            // text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero, so the 16 digest bytes always give 32
                // characters; a byte of 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is treated as impossible and
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
