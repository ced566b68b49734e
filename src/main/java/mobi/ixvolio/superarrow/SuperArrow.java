/*
 * Holds one SDK object per process, created by getInstance. init fills in the app id, campaign
 * info and User from string resources, and SuperArrow hands out its UI, payment and account parts.
 * Most public calls forward to SuperArrowUI or User, and User exists only after init. The
 * single-thread executor and the volatile server config are shared with the fragments, which read
 * the config in onAttach.
 */
package mobi.ixvolio.superarrow;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.ixvolio.superarrow.Interface.IPayment;
import mobi.ixvolio.superarrow.Interface.ISuperArrow;
import mobi.ixvolio.superarrow.Interface.ISuperArrowUI;
import mobi.ixvolio.superarrow.Interface.IUser;
import mobi.ixvolio.superarrow.Interface.IUserInfo;
import mobi.ixvolio.superarrow.core.listener.OnSuperArrowEventListener;
import mobi.ixvolio.superarrow.core.model.CampaignInfo;
import mobi.ixvolio.superarrow.core.model.ServerConfig;
import mobi.ixvolio.superarrow.core.util.PaymentUtil;
import mobi.ixvolio.superarrow.core.util.ServiceEndpoint;

/**
 * The SDK's entry point. init reads the app id, the server address and the agency from the
 * settings; the account, UI and payment parts and the worker executor live here.
 */
public class SuperArrow implements ISuperArrow {
    /**
     * getInstance creates this lazily under the class lock, while getInternalInstance only reads
     * it, without locking or creating it.
     */
    private static SuperArrow instance;

    /**
     * Has one worker thread, so the tasks given to it run one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * ui and payment are built together with this object and receive it. user waits for init,
     * because it needs the app id.
     */
    private final SuperArrowUI ui = new SuperArrowUI(this);
    private final SuperArrowPayment payment = new SuperArrowPayment(this);
    private User user;
    private String appId;
    private CampaignInfo campaignInfo;
    /**
     * The field is volatile, so a config that requestServerConfig writes on one thread is seen by
     * readers on another, such as BaseGeneralFragment.onAttach.
     */
    private volatile ServerConfig serverConfig;
    private String storedHashPassword;
    private String serverId;
    private String characterId;
    /**
     * Set by showLogin: shows the config's ads once a login succeeds.
     */
    OnSuperArrowEventListener internalListenerForShowAds;

    /**
     * Synchronized, so two threads calling it for the first time cannot create two instances.
     */
    public static synchronized SuperArrow getInstance() {
        if (instance == null) {
            instance = new SuperArrow();
        }
        return instance;
    }

    /**
     * The instance the game created, or null before that.
     */
    static SuperArrow getInternalInstance() {
        return instance;
    }

    @Override
    public void init(Context context) {
        appId = context.getString(R.string.super_arrow_app_id);
        ServiceEndpoint.updateUrl(context.getString(R.string.super_arrow_server));
        campaignInfo = new CampaignInfo(context.getString(R.string.super_arrow_agency_id),
                context.getString(R.string.super_arrow_sub_agency));
        // User is created on the first init only, so a later init rereads the settings but keeps
        // the existing User. User(), isSignedIn, signout and getUserInfo all use this field and so
        // need init first.
        if (user == null) {
            user = new User(appId, this);
        }
    }

    public IUser User() {
        return user;
    }

    public ISuperArrowUI UI() {
        return ui;
    }

    public IPayment Payment() {
        return payment;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public String getAppId() {
        return appId;
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * Blocking: loads the server config, or leaves null when no server answers.
     */
    public void requestServerConfig(Context context) {
        serverConfig = PaymentUtil.getServerConfig(context, appId);
    }

    public void setStoredHashPassword(String hashPassword) {
        storedHashPassword = hashPassword;
    }

    public String getServerId() {
        return serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    @Override
    public void showLogin(Activity activity, OnSuperArrowEventListener superArrowEventListener) {
        ui.showLogin(activity, superArrowEventListener);
    }

    @Override
    public void showPayment(Activity activity, String serverId, String characterId) {
        // The ids are stored before the payment screen opens, so getServerId and getCharacterId
        // return the target of the latest payment.
        this.serverId = serverId;
        this.characterId = characterId;
        ui.showPayment(activity, serverId, characterId);
    }

    @Override
    public void addSuperArrowEventListener(OnSuperArrowEventListener superArrowEventListener) {
        // The listener goes to the UI object. removeSuperArrowEventListener passes null to the
        // same setter, so no listener can be removed on its own.
        ui.setSuperArrowListener(superArrowEventListener);
    }

    @Override
    public void removeSuperArrowEventListener() {
        ui.setSuperArrowListener(null);
    }

    @Override
    public boolean isSignedIn(Context context) {
        return user.isSignedIn(context);
    }

    @Override
    public void signout(Context context) {
        user.signout(context);
    }

    @Override
    public IUserInfo getUserInfo() {
        // The full profile is returned, but the game sees it only through the IUserInfo view.
        return user.getUserProfile();
    }

    @Override
    public void initFloatingButton(Context context, ViewGroup viewGroup) {
        ui.initFloatingButton(context, viewGroup);
    }

    @Override
    public void showFloatingButton(Activity activity) {
        ui.showFloatingButton(activity);
    }

    @Override
    public void hideFloatingButton(Activity activity) {
        ui.hideFloatingButton(activity);
    }
}
