/*
 * Declares the top-level entry point: initialise with a Context, show login or payment screens,
 * register a single event listener, query or end the signed-in session, and control a floating
 * button. The listener is passed both here and to showLogin.
 */
package mobi.ixvolio.superarrow.Interface;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import mobi.ixvolio.superarrow.core.listener.OnSuperArrowEventListener;

public interface ISuperArrow {
    void init(Context context);

    void showLogin(Activity activity, OnSuperArrowEventListener superArrowEventListener);

    /**
     * characterId is marked non-null while serverId carries no annotation.
     */
    void showPayment(Activity activity, String serverId, @NonNull String characterId);

    void addSuperArrowEventListener(@NonNull OnSuperArrowEventListener superArrowEventListener);

    /**
     * Takes no argument, unlike addSuperArrowEventListener, so it does not pick out one listener
     * from several.
     */
    void removeSuperArrowEventListener();


    boolean isSignedIn(Context context);

    void signout(Context context);

    IUserInfo getUserInfo();

    void initFloatingButton(Context context, ViewGroup viewGroup);

    void showFloatingButton(Activity activity);

    void hideFloatingButton(Activity activity);
}
