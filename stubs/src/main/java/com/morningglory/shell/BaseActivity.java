// Stand-in for the game shell's base activity: gives the activity a plain content view in place
// of the game's own view and owns one screen observer per activity.
package com.morningglory.shell;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class BaseActivity extends Activity {
    private ScreenObserverService screenObserverService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        getScreenObserverService().registerScreenListener();
    }

    public ScreenObserverService getScreenObserverService() {
        if (screenObserverService == null) {
            screenObserverService = new ScreenObserverService();
        }
        return screenObserverService;
    }
}
