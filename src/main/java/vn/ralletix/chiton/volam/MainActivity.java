/*
 * Connects the game shell's MofangAPI callbacks to the SuperArrow account, floating-button and
 * payment layer inside one activity. On creation it registers itself for all four MofangAPI
 * handler interfaces, fixes the channel id, deletes stale resource folders from external storage
 * and initialises SuperArrow with a floating button over the window. A login request opens the
 * SuperArrow login screen; on success the user token is exchanged at the configured AuthUrl and
 * the reply is handed to the login delegate. Pay events record the server and role ids before
 * opening payment, and the isLogin flag gates signout.
 */
package vn.ralletix.chiton.volam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gardenia.util.HttpConnection;
import com.mofang.api.ICommonHandler;
import com.mofang.api.IEventsHandler;
import com.mofang.api.ILoginHandler;
import com.mofang.api.IPayHandler;
import com.mofang.api.MofangAPI;
import com.morningglory.shell.BaseActivity;
import com.morningglory.shell.Config;
import com.morningglory.shell.GardeniaLogin;
import com.morningglory.shell.utils.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.superarrow.Interface.IUserInfo;
import mobi.ixvolio.superarrow.SuperArrow;
import mobi.ixvolio.superarrow.core.listener.ISuperArrowListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as login, common, events and pay handler plus the SuperArrow listener, so the
 * ids and flags stored on it are shared by all of those callbacks.
 */
public class MainActivity extends BaseActivity implements
        ILoginHandler, ICommonHandler, IEventsHandler, IPayHandler, ISuperArrowListener{
    private static final String TAG = "JUNHAI_YOUYUN_TEST";
    //exit dialog
    private static AlertDialog.Builder mAlertDialog = null;
    private String orderId = "test_order_id";
    private String roleUid = "test_uid_in_game";
    private String roleName = "test_user_name_in_game";
    private String serverId = "test_server_id";
    private String productName = "test_product_name";
    private String productID = "test_product_id";
    private String payInfo = "test pay info";    //透传参数
    private int productCount = 22;    //购买数量
    private int realPayMoney = 20;    //总的支付金额。
    private int rate;
    private String currencyName = "";    //游戏币名字
    private String callbackUrl = "www.test_callback_url.com";    //支付回调URL
    private String accessToken;
    private String uid;
    /**
     * Null until onCreate sets it, so getChannelId returns null if called earlier.
     */
    private String channelID;
    private boolean allowUserChange;
    /**
     * identityId and identityName stay empty until onLoginCompleted copies them from the event
     * data.
     */
    private String identityId = "";
    private String identityName = "";
    /**
     * Holds the string from the latest onEnterGame call, replacing the previous one.
     */
    private String mExtraData = "";
    private ViewGroup mRootView;
    SuperArrow supArr;
    @Override
    public void setFloatBtnVisible(boolean bVisible) {

    }

    @Override
    public void showUserCenter() {

    }

    @Override
    public String getChannelId() {

        return channelID;
    }

    @Override
    public String getChannelInfo() {

        return "";
    }

    @Override
    public void onPlatformInit() {

    }

    @Override
    public boolean isNeedPlatformInit() {
        return false;
    }

    @Override
    public boolean isCustomAppUpdate() {
        return false;
    }

    @Override
    public void customAppUpdate(String url, String versionName, boolean isForceUpdate) {

    }

    /**
     * Recursive depth-first delete that returns true whether or not anything was removed; a path
     * that does not exist is left untouched.
     */
    public boolean deleteSDFile(File file)
    {
        if (file.exists()) {        //判断文件是否存在 如果存在就判断是否是一个文件、或者文件夹

            if(file.isFile())
            {
                file.delete();

            }
            else if(file.isDirectory())
            {
                File files[] = file.listFiles();          //声明目录下所有的文件 files[];
                for(File f : files)
                {
                    deleteSDFile(f);
                }

            }

            // Runs after the loop because java.io.File.delete only removes a directory once it is
            // empty.
            file.delete();        //删除文件或文件夹本身

        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle){

        super.onCreate(bundle);

        MofangAPI.setLoginHandler(this);
        MofangAPI.setCommonHandler(this);
        MofangAPI.setEventsHandler(this);
        MofangAPI.setPayHandler(this);
        // Fixed value that getChannelId reports to the shell.
        channelID = "100";


        {
            // The cleanup runs only when external storage is mounted; otherwise startup goes
            // straight to SuperArrow initialisation.
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
            if (sdCardExist) {
                try {
                    File sdDir =  Environment.getExternalStorageDirectory();
                    // For example, with resDir "res" and resVersion "v2", every entry under
                    // <sd>/zzzj/res except "v2" is deleted recursively.
                    File f = new File(sdDir.toString() + "/zzzj/"+ Config.instance().resDir);
                    // list returns null when the path is missing or is not a directory, which is
                    // why the loop is guarded.
                    String [] children = f.list();
                    Log.d("candebug", "children : " + children);
                    if(children != null){
                        for(String folder : children)
                        {
                            Log.d("candebug", "f : " + folder);
                            if(!folder.equals(Config.instance().resVersion))
                            {
                                Log.d("candebug","delete" + folder);
                                deleteSDFile(new File(sdDir.toString() + "/zzzj/"+ Config.instance().resDir + "/" + folder));
                            }
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // init runs before initFloatingButton, and the button is attached to the decor view so it
        // sits above all window content.
        SuperArrow.getInstance().init(this);

        ViewGroup view = (ViewGroup)getWindow().getDecorView();
        SuperArrow.getInstance().initFloatingButton(this,view);

    }

    @Override
    public void onChangePassword() {

        Log.d("viVgp", "On change password success");
    }

    @Override
    protected void onResume(){

        super.onResume();


    }

    @Override
    protected void onDestroy(){

        // isFinishing is true only when the activity is really closing, so the SuperArrow listener
        // stays registered across a recreation.
        if(isFinishing()){

            SuperArrow.getInstance().removeSuperArrowEventListener();
        }

        super.onDestroy();
    }

    public void initAccountSDK(){

    }

    /**
     * Two-step login: the SuperArrow token is first posted to the AuthUrl server, and only its
     * reply is forwarded to the MofangAPI login delegate.
     */
    @Override
    public void onLoginSuccess(IUserInfo userProfile) {
        SuperArrow.getInstance().hideFloatingButton(this);


        String token = userProfile.getUserToken();
        final String username = userProfile.getUsername();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app_token", token));
        // The same token is sent under both the app_token and the sessionid keys.
        params.add(new BasicNameValuePair("sessionid", token));
        params.add(new BasicNameValuePair("act", "0"));
        Log.d("candebug", "send act 0");
        // Without an AuthUrl entry the request is built with an empty URL.
        String fUrl = Config.instance().getString("AuthUrl","");
        HttpConnection httpConnection=HttpConnection.create(fUrl, params, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(int i, String result) {
                Log.d("candebug", "JsonHttpResponseHandler callBack code:" + i);

                // Only an HTTP 200 with a non-empty body that holds userId and sessionid goes on.
                // Any other reply ends the login silently.
                if (i == HttpURLConnection.HTTP_OK && result != null && !result.equals("")) {
                    try {

                        JSONObject response = new JSONObject(result);
                        Log.d("candebug", "response received");
                        // A new list shadows the outer params; it carries the server's user id and
                        // session rather than the SuperArrow token.
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        try {
                            // getString throws when userId or sessionid is absent; the inner catch
                            // then logs and returns, so the login delegate is never called.
                            params.add(new BasicNameValuePair("uid", response.getString("userId")));
                            params.add(new BasicNameValuePair("userName", username));
                            params.add(new BasicNameValuePair("gameKey", Config.instance().Game_Key));
                            params.add(new BasicNameValuePair("sessionid", response.getString("sessionid")));
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.d(TAG, "error=" + e.getMessage());
                            return;
                        }

                        MofangAPI.getLoginDelegate().login(params, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // The request is sent only here; the callback above runs once it completes.
        httpConnection.exec(true);

    }

    @Override
    public void onLogoutSuccess() {

        Toast.makeText(this, "Log out success", Toast.LENGTH_SHORT).show();
        Log.d("candebug", "onLogoutSuccess ");
        // Logout is forwarded to the shell after a toast confirms it to the user.
        GardeniaLogin.sdkLogout(false);
    }

    public void onShowPaymentClicked(View paramView)
    {


    }

    @Override
    public void onExit(com.mofang.api.EventArgs args_) {

        // The exit event is routed to onBackPressed, so the shell and the back key show the same
        // confirmation dialog.
        showExitDlg();
    }

    @Override
    public void onExitCanceled(com.mofang.api.EventArgs args_) {

    }

    @Override
    public void showExitDlg() {

        onBackPressed();

    }

    @Override
    public boolean isAccountManager() {

        // Returning true pairs with onAccountManage, which reopens the SuperArrow login screen.
        return true;
    }

    @Override
    public void onAccountManage(com.mofang.api.EventArgs args_) {

        login();
    }

    @Override
    public void onLoginCompleted(com.mofang.api.EventArgs eventArg) {

        serverId = eventArg.getEventData("serverId");
        identityId = eventArg.getEventData("identityId");
        identityName = eventArg.getEventData("identityName");
    }

    @Override
    public void onLogin(com.mofang.api.EventArgs args_){
        login();
    }

    @Override
    public void onLoginError(com.mofang.api.EventArgs args_){
        // On a login error, showWaitView(3) is called and then the login screen is shown again.
        MofangAPI.getCommonDelegate().showWaitView(3);
        login();
    }

    @Override
    public void onPay(com.mofang.api.EventArgs eventArgs)
    {
        roleUid = eventArgs.getEventData("roleUid");
        serverId = eventArgs.getEventData("serverId");

        // The ids are also copied into pServerId and pCharacterId, which keep the last pay target
        // after this call.
        pServerId = serverId;
        pCharacterId = roleUid;
        Log.d(TAG , "onPay eventArgs: "+pServerId + "   "+pCharacterId );
        SuperArrow.getInstance().showPayment(this, pServerId, pCharacterId);
    }
    String pServerId ;
    String pCharacterId ;
    @Override
    public void onPaySuccess(String data) {

        String  transactionId = "";
        try{
            JSONObject sData = new JSONObject(data);
            Log.i(TAG, " onPaySuccess :" + sData);
            // Bad JSON or a missing orderId key is printed, and the method ends with transactionId
            // still empty.
            transactionId = (String) sData.get("orderId");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onEnterGame(String extendData) {
        mExtraData = extendData;

    }

    /**
     * 1 after login has shown the SuperArrow screen and 0 after a signout, so logout calls signout
     * only while the flag is 1.
     */
    private int isLogin = 0;

    private void login(){
        isLogin = 1;
        SuperArrow.getInstance().showLogin(this,this);
    }

    @Override
    public void logout() {
        Log.d("candebug", "logout SuperArrow.getInstance().signout(this); ");
        if(isLogin == 1){
            SuperArrow.getInstance().signout(this);
            isLogin = 0;
        }
    }

    @Override
    public void submitUserData(String extendData){
        uploadUserInfo(extendData);
    }

    /**
     * Expects JSON with an action key; only "enterServer" has an effect, showing the floating
     * button that onLoginSuccess hid. createRole and updateLevel are accepted without action, and
     * missing keys or bad JSON are printed.
     */
    private void uploadUserInfo(String gameData){

        try {
            JSONObject data = new JSONObject(gameData);

            if("enterServer".equals((String) data.get("action"))){
                Log.d("candebug", "enterServer");
                SuperArrow.getInstance().showFloatingButton(this);
            }else if("createRole".equals((String) data.get("action"))){

            }else if("updateLevel".equals((String) data.get("action"))){

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    private void quitGame(){
        destroyGame();
    }

    /**
     * The screen listener is unregistered before finish, then System.exit ends the whole process
     * without waiting for further lifecycle callbacks.
     */
    private void destroyGame(){
        Log.d(TAG, "destroyGame");
        getScreenObserverService().unregisterScreenListener();
        finish ();
        System.exit(0);
    }

    private void myShowBackDialog(){

    }

    @Override
    public void onBackPressed() {
        // Confirming ends the process at once with System.exit(0), with no finish call or listener
        // cleanup.
        mAlertDialog=new AlertDialog.Builder(this).setTitle("Thông Báo")
                .setMessage("Bạn có muốn thoát không?")
                .setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
        mAlertDialog.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // When the common handler is set, it is told the exit was cancelled before the
                // dialog closes; in this activity that handler's onExitCanceled does nothing.
                if(MofangAPI.getCommonHandler()!=null)
                    MofangAPI.getCommonHandler().onExitCanceled(null);
                dialog.dismiss();

            }
        });

        mAlertDialog.show();
    }

    @Override
    public void onEvent(IEventsHandler.EventArgs e) {

    }

    @Override
    public void onLoadConfigError(String error) {

    }

    @Override
    public void onLoadConfigSuccess() {

    }

}
