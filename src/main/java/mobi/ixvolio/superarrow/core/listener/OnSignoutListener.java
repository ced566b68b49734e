/*
 * Callback that takes no arguments and marks a finished sign-out.
 */
package mobi.ixvolio.superarrow.core.listener;

public interface OnSignoutListener {
    void onSuccess();
}
