// Stand-in for the game engine's login entry point, called by the activity after authentication.
package com.mofang.api;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ILoginDelegate {
    void login(List<NameValuePair> params, boolean isGuest);
}
