// Stand-in for the game shell's payment handler interface (implemented by the game activity).
package com.mofang.api;

public interface IPayHandler {
    void onPay(EventArgs args);

    void onPaySuccess(String data);
}
