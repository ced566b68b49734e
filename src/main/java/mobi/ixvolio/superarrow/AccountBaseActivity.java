/*
 * Gives every screen that extends it an alert method, which passes the activity itself and the
 * message to FunctionsUtil.alert.
 */
package mobi.ixvolio.superarrow;

import android.support.v4.app.FragmentActivity;

import mobi.ixvolio.superarrow.util.FunctionsUtil;

/**
 * Base of the SDK's screens.
 */
public class AccountBaseActivity extends FragmentActivity {

    public void alert(String message) {
        FunctionsUtil.alert(this, message);
    }
}
