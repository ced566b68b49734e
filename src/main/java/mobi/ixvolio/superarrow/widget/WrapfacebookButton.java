package mobi.ixvolio.superarrow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.widget.LoginButton;

/**
 * A button of the screen's own look that runs the Facebook login button it holds.
 */
public class WrapfacebookButton extends Button {
    public final LoginButton LoginFacebookButton;

    public WrapfacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LoginFacebookButton = new LoginButton(context);
    }
}
