/*
 * All three message methods go through showMessage and differ only in the title they pass. The
 * one-input dialog is returned without being shown, so the caller decides when to show it, and its
 * next button never closes it. formatCurrency, isNullOrEmpty and isValidEmail touch no views and
 * may run on any thread.
 */
package mobi.ixvolio.superarrow.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.core.util.OnDialogActionListener;

/**
 * Dialogs and small helpers of the screens. The message dialogs may be called from worker threads:
 * they show on the activity's UI thread.
 */
public class FunctionsUtil {

    /**
     * Same dialog as alert, except for the title.
     */
    public static void showErrorDialog(Activity activity, String message) {
        showMessage(activity, "Lỗi", message);
    }

    public static void alert(Activity activity, String message) {
        showMessage(activity, "Thông báo", message);
    }

    /**
     * Only forwards to alert, so info dialogs and plain alerts look the same.
     */
    public static void ShowInfoDialog(Activity activity, String message) {
        alert(activity, message);
    }

    private static void showMessage(final Activity activity, final String title, final String message) {
        // runOnUiThread runs the builder at once when already on the UI thread and queues it
        // otherwise. The single button has no listener, so tapping it only closes the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton("Đồng ý", null).show();
            }
        });
    }

    /**
     * A dialog with one input. The next button runs nextAction with the input's text. The back
     * button runs previousAction, or closes the dialog when there is none; an empty backText hides
     * it.
     */
    public static Dialog createUpdatePhoneEmailDialog(Activity activity, String title, String message,
                                                      String hint, int inputType, String nextText,
                                                      String backText,
                                                      final OnDialogActionListener nextAction,
                                                      final OnDialogActionListener previousAction) {
        // Nothing here calls show, and next never dismisses, so the caller owns both showing and
        // closing this dialog.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the no-title feature, the transparent window background leaves only the
        // layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.com_super_arrow_update_dialog);
        ((TextView) dialog.findViewById(R.id.text_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.text_message)).setText(message);
        final EditText input = (EditText) dialog.findViewById(R.id.input_value);
        input.setHint(hint);
        input.setInputType(inputType);
        Button next = (Button) dialog.findViewById(R.id.button_next);
        next.setText(nextText);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped, not when the dialog is built, and it
                // is set before run so the action sees the current input. For example, typing
                // "0912345678" hands that string to nextAction.
                nextAction.setValue(input.getText().toString());
                nextAction.run();
            }
        });
        Button back = (Button) dialog.findViewById(R.id.button_back);
        back.setText(backText);
        // null counts as empty here, so the user can't reach previousAction when no backText is
        // given.
        back.setVisibility(isNullOrEmpty(backText) ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousAction == null) {
                    dialog.dismiss();
                } else {
                    previousAction.setValue(input.getText().toString());
                    previousAction.run();
                }
            }
        });
        return dialog;
    }

    public static void changeThemeEditText(EditText[] editTexts, int color) {
        for (EditText editText : editTexts) {
            if (editText != null && editText.getBackground() != null) {
                // mutate gives this view its own drawable state, so the tint doesn't spread to
                // other views that share the same background resource. Null entries and views
                // without a background are skipped.
                editText.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * 10000 gives "10.000 VND".
     */
    public static String formatCurrency(int amount) {
        // Locale.US fixes the grouping mark as a comma before it is swapped for a dot, so the
        // result doesn't vary with the device locale; 1234567 gives "1.234.567 VND".
        return String.format(Locale.US, "%,d", amount).replace(',', '.') + " VND";
    }

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Returns {width, height} in pixels, read from the default display's metrics.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Gives the text it is passed.
     */
    public static String getValue(String value) {
        return value;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isValidEmail(String email) {
        // null and empty are rejected before the Android pattern runs, so the matcher never
        // receives null.
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
