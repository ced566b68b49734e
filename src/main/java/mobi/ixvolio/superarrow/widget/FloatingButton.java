/*
 * A text button 56 dp square that adds itself to the given root view when constructed, vertically
 * centred on the start edge. It fades to half opacity 3 seconds after each scheduleDimButton call,
 * and clicks are forwarded to an OnFloatingButtonClickListener.
 */
package mobi.ixvolio.superarrow.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.core.listener.OnFloatingButtonClickListener;

/**
 * The account button over the game's view. It dims a while after it is shown.
 */
public class FloatingButton extends TextView {
    private static final long DIM_DELAY_MS = 3000;
    private static final float DIM_ALPHA = 0.5f;

    /**
     * A single shared Runnable instance, so removeCallbacks can find and cancel the pending dim.
     */
    private final Runnable dimButton = new Runnable() {
        @Override
        public void run() {
            setAlpha(DIM_ALPHA);
        }
    };

    public FloatingButton(Context context, ViewGroup rootView) {
        super(context);
        // Converts 56 dp to pixels; at a density of 2.0 this gives 112 px, and the cast truncates
        // any fraction.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        setBackgroundResource(R.drawable.ic_floating_button);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setTextSize(10);
        setText("Tài khoản");
        // The gravity is carried in FrameLayout.LayoutParams, so it places the button only when
        // rootView lays out its children as a FrameLayout.
        rootView.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void SetOnClickListener(final OnFloatingButtonClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void scheduleDimButton() {
        // Cancelling the pending dim first means repeated calls restart the 3-second wait instead
        // of queueing several dims.
        removeCallbacks(dimButton);
        postDelayed(dimButton, DIM_DELAY_MS);
    }
}
