/*
 * Callback that receives the floating button's view when it is clicked.
 */
package mobi.ixvolio.superarrow.core.listener;

import android.view.View;

public interface OnFloatingButtonClickListener {
    void onClick(View v);
}
