// Stand-in for the game engine's common UI entry points called by the activity.
package com.mofang.api;

public interface ICommonDelegate {
    void showWaitView(int seconds);
}
