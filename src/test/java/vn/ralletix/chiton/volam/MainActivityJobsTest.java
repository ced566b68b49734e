/*
 * Checks how the game MainActivity connects the shell API to the SDK. Setup swaps the shell's
 * login and common delegates for recorders. Each login handed to the shell becomes a name-sorted
 * map of its parameters in shellLogins, and each wait-view request becomes an int in waitViews.
 * The original delegates are restored after every test. Tests fire the shell's login, pay and
 * common handlers. They then check the auth post and forwarded login, the floating button's
 * visibility and fading, the screens launched, sign-out and the exit dialog.
 */
package vn.ralletix.chiton.volam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mofang.api.EventArgs;
import com.mofang.api.ICommonDelegate;
import com.mofang.api.ILoginDelegate;
import com.mofang.api.MofangAPI;
import com.morningglory.shell.Config;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.SdkTestBase;
import mobi.ixvolio.superarrow.SuperArrow;
import mobi.ixvolio.superarrow.widget.FloatingButton;
import stubserver.AccountServer;

public class MainActivityJobsTest extends SdkTestBase {
    private static final String ENTER_SERVER = "{\"action\":\"enterServer\"}";
    /**
     * Copy-on-write because logins arrive from SDK callbacks while the test polls the list.
     */
    private final List<Map<String, String>> shellLogins = new CopyOnWriteArrayList<>();
    private final List<Integer> waitViews = new CopyOnWriteArrayList<>();
    private ILoginDelegate shellLogin;
    private ICommonDelegate shellCommon;

    @Before
    public void recordTheShell() {
        shellLogin = MofangAPI.getLoginDelegate();
        shellCommon = MofangAPI.getCommonDelegate();
        MofangAPI.setLoginDelegate((params, guest) -> {
            // A TreeMap keeps parameters in name order; a repeated name keeps only its last value.
            Map<String, String> m = new TreeMap<>();
            for (NameValuePair p : params) {
                m.put(p.getName(), p.getValue());
            }
            shellLogins.add(m);
        });
        MofangAPI.setCommonDelegate(waitViews::add);
    }

    @After
    public void restoreTheShell() {
        MofangAPI.setLoginDelegate(shellLogin);
        MofangAPI.setCommonDelegate(shellCommon);
    }

    private FloatingButton button() {
        ViewGroup root = (ViewGroup) game.getWindow().getDecorView();
        // The floating button is expected to be the last child of the game's decor view.
        return (FloatingButton) root.getChildAt(root.getChildCount() - 1);
    }

    private View openedScreen() {
        return launchStarted().getWindow().getDecorView();
    }

    /** The shell's onLogin, then a sign-in in the login screen it opens. */
    private void signInThroughShell(String username, String password) {
        // The shell's onLogin is what makes the game open the SDK login screen.
        MofangAPI.getLoginHandler().onLogin(new EventArgs());
        View screen = openedScreen();
        type(screen, R.id.input_username, username);
        type(screen, R.id.input_password, password);
        click(screen, R.id.button_login_account);
    }

    private void reloadConfig(boolean svh) {
        // The new value takes effect only once the config is fetched again.
        server.setConfigValue("svh", svh);
        SuperArrow.getInstance().requestServerConfig(game);
    }

    @Test
    public void startKeepsOnlyResVersionAndAddsTheHiddenButton() throws Exception {
        // Storage must be mounted for the resource folder to exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File res = new File(Environment.getExternalStorageDirectory(), "zzzj/" + Config.instance().resDir);
        File kept = new File(res, Config.instance().resVersion + "/data.bin");
        File oldDir = new File(res, "0.9.0/sub");
        assertTrue(kept.getParentFile().mkdirs() && kept.createNewFile());
        assertTrue(oldDir.mkdirs() && new File(oldDir, "a.bin").createNewFile());
        // One folder for the current resVersion, one for an old version with a nested folder, and
        // one loose file.
        assertTrue(new File(res, "old.txt").createNewFile());

        // The cleanup runs when the activity starts, so a second game is built now that the files
        // exist.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Only the current version's folder remains: the old folder, its contents and the loose
        // file are gone.
        assertEquals(List.of(Config.instance().resVersion), List.of(res.list()));
        assertTrue(kept.exists());
        assertNotNull(SuperArrow.getInstance().User());
        assertEquals(View.GONE, button().getVisibility());
    }

    @Test
    public void shellLoginPostsTheTokenToAuthAndHidesTheButton() {
        createAccount("hoang", "secret1");
        SuperArrow.getInstance().showFloatingButton(game);
        signInThroughShell("hoang", "secret1");
        waitFor(() -> shellLogins.size() == 1);
        Map<String, String> login = shellLogins.get(0);
        // The forwarded login carries the SDK user's id and name, the Config game key and a
        // non-empty session id.
        assertEquals(String.valueOf(SuperArrow.getInstance().getUserInfo().getId()), login.get("uid"));
        assertEquals("hoang", login.get("userName"));
        assertEquals(Config.instance().Game_Key, login.get("gameKey"));
        assertFalse(login.get("sessionid").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button().getVisibility());

        MofangAPI.getCommonHandler().submitUserData(ENTER_SERVER);
        shadowOf(Looper.getMainLooper()).idle();
        button().performClick();
        // Once signed in, the button opens the profile tabs (the pager) rather than the login
        // form.
        assertTrue(openedScreen().findViewById(R.id.pager).isShown());
    }

    @Test
    public void aFailingAuthAnswerGoesNoFurther() {
        // A second stub server, separate from the one that issues the sign-in, answers the auth
        // request; the log shows its 401.
        AccountServer otherAuth = new AccountServer(0);
        otherAuth.start();
        try {
            Config.instance().setString("AuthUrl", "http://" + otherAuth.address() + "/game/auth");
            createAccount("hoang", "secret1");
            MofangAPI.getLoginHandler().onAccountManage(new EventArgs());
            View screen = openedScreen();
            type(screen, R.id.input_username, "hoang");
            type(screen, R.id.input_password, "secret1");
            click(screen, R.id.button_login_account);
            // Waits for the logged 401 so the check below runs after the answer was handled.
            waitFor(() -> ShadowLog.getLogsForTag("candebug").stream()
                    .anyMatch(log -> log.msg.endsWith("callBack code:401")));
            assertTrue(shellLogins.isEmpty());
        } finally {
            // The extra server is stopped even when an assertion fails.
            otherAuth.stop();
        }
    }

    @Test
    public void anAuthAnswerWithoutTheUserIdGoesNoFurther() {
        // The SDK's config path answers 200 with JSON that holds no userId or sessionid.
        Config.instance().setString("AuthUrl", "http://" + server.address() + "/config");
        createAccount("hoang", "secret1");
        signInThroughShell("hoang", "secret1");
        waitFor(() -> ShadowLog.getLogsForTag("candebug").stream().anyMatch(log -> log.msg.equals("response received")));
        // Waiting until no HttpConnection thread remains means the answer was fully processed
        // before the empty check.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpConnection")));
        assertTrue(shellLogins.isEmpty());
    }

    @Test
    public void enterServerShowsTheButtonOnlyWithSvhItDimsAndOpensLogin() {
        // With svh off, entering a server leaves the button hidden.
        reloadConfig(false);
        MofangAPI.getCommonHandler().submitUserData(ENTER_SERVER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button().getVisibility());

        reloadConfig(true);
        MofangAPI.getCommonHandler().submitUserData(ENTER_SERVER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(1f, button().getAlpha(), 0f);
        // After three seconds of idle time the button dims from full opacity to half.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0.5f, button().getAlpha(), 0f);

        button().performClick();
        // With no one signed in, the button opens the login form.
        assertTrue(openedScreen().findViewById(R.id.input_username).isShown());
    }

    @Test
    public void onPayOpensPaymentForTheEventsServerAndRole() {
        createAccount("hoang", "secret1");
        signInThroughShell("hoang", "secret1");
        waitFor(() -> shellLogins.size() == 1);
        // serverId and roleUid become the SDK's server and character ids.
        MofangAPI.getPayHandler().onPay(new EventArgs().put("serverId", "s7").put("roleUid", "r42"));
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // Peeked rather than taken, so openedScreen below can still launch this intent.
        Intent intent = shadowOf(game).peekNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("key_show_payment_fragment", false));
        assertEquals("s7", SuperArrow.getInstance().getServerId());
        assertEquals("r42", SuperArrow.getInstance().getCharacterId());
        assertTrue(openedScreen().findViewById(R.id.layout_payment_methods).isShown());
    }

    @Test
    public void logoutSignsOutOnlyAfterALogin() {
        // Before any login, logout writes nothing to the GardeniaLogin log.
        MofangAPI.getLoginHandler().logout();
        assertTrue(ShadowLog.getLogsForTag("GardeniaLogin").isEmpty());

        createAccount("hoang", "secret1");
        signInThroughShell("hoang", "secret1");
        waitFor(() -> shellLogins.size() == 1);
        MofangAPI.getLoginHandler().logout();
        assertEquals("Log out success", ShadowToast.getTextOfLatestToast());
        assertEquals("sdkLogout false", ShadowLog.getLogsForTag("GardeniaLogin").get(0).msg);
        waitFor(() -> !SuperArrow.getInstance().isSignedIn(game));
    }

    @Test
    public void onLoginErrorShowsTheWaitViewAndTheLoginAgain() {
        MofangAPI.getLoginHandler().onLoginError(new EventArgs());
        // onLoginError asks the shell for wait view 3 exactly once, then the login screen opens.
        assertEquals(List.of(3), waitViews);
        assertTrue(openedScreen().findViewById(R.id.input_username).isShown());
    }

    @Test
    public void backAndOnExitShowTheExitDialogAndCancelDismissesIt() {
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bạn có muốn thoát không?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal from Cancel run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        MofangAPI.getCommonHandler().onExit(new EventArgs());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // onExit builds a new dialog rather than showing the dismissed one again.
        assertTrue(again != dialog && again.isShowing());
    }
}
