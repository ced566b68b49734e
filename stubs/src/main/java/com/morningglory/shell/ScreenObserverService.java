// Stand-in for the game shell's screen on/off observer: only remembers whether it is registered.
package com.morningglory.shell;

public class ScreenObserverService {
    private boolean registered;

    public void registerScreenListener() {
        registered = true;
    }

    public void unregisterScreenListener() {
        registered = false;
    }
}
