/*
 * Robolectric tests of the payment flow. Most tests sign in through the login screen, open payment
 * for server "s1" and character "c1", then drive the SMS or scratch-card form and check the value
 * grid's cells, the started SMS intent and the alerts. Others call PaymentUtil and the SDK's
 * in-app purchase method directly with a listener that collects the results. The rest check the
 * preconditions for opening payment, a recreated activity, a payment event, and row recycling in
 * PSSListAdapter.
 */
package mobi.ixvolio.superarrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.ixvolio.superarrow.adapter.PSSListAdapter;
import mobi.ixvolio.superarrow.core.model.PSS;
import mobi.ixvolio.superarrow.core.model.PaymentEvent;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.util.PaymentUtil;
import mobi.ixvolio.superarrow.core.util.ServiceEndpoint;

public class PaymentJobsTest extends SdkTestBase {

    private SuperArrowActivity screen;
    private View root;

    /**
     * Returns only once the listener holds a user, so the steps that follow see a signed-in SDK.
     */
    private void signIn() {
        createAccount("hoang", "secret1");
        View login = showLogin().getWindow().getDecorView();
        type(login, R.id.input_username, "hoang");
        type(login, R.id.input_password, "secret1");
        click(login, R.id.button_login_account);
        waitFor(() -> listener.user != null);
    }

    private void openPayment() {
        SuperArrow.getInstance().showPayment(game, "s1", "c1");
        // launchStarted picks up the activity that showPayment asked to start, and root is then
        // taken from it.
        screen = launchStarted();
        root = screen.getWindow().getDecorView();
    }

    private static List<String> cells(View root) {
        ListAdapter adapter = ((GridView) root.findViewById(R.id.gridview)).getAdapter();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Cells are compared as their string values; the expected lists alternate an amount
            // cell with its coin cell.
            cells.add(String.valueOf(adapter.getItem(i)));
        }
        return cells;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view that opens a choice list, then the item at this index. */
    private static void choose(View root, int id, int index) {
        click(root, id);
        // The choice list is the newest AlertDialog; idling the main looper lets the selection
        // update the view before the test reads it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paymentOpensWithTheMethodsOfTheConfigForTheServerAndCharacter() {
        signIn();
        openPayment();
        assertTrue(root.findViewById(R.id.button_pay_sms).isShown());
        assertTrue(root.findViewById(R.id.button_pay_card).isShown());
        Map<String, String> request = server.paymentRequests().get(0);
        // The payment config request must carry the chosen server and character ids.
        assertEquals("s1", request.get("server_id"));
        assertEquals("c1", request.get("character_id"));
    }

    @Test
    public void paymentNeedsAConfigASignedInUserAndThePaymentConfig() throws Exception {
        // Resets the singleton, so the SDK starts with no config and no user.
        Field instance = SuperArrow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SuperArrow.getInstance().init(game);
        SuperArrow.getInstance().showPayment(game, "s1", "c1");
        // Three preconditions are checked in order: no config, then no signed-in user, then an
        // unreachable server while loading the payment config. Each one ends in its alert, and no
        // activity is started.
        waitForAlert("Không tải được dữ liệu.");
        SuperArrow.getInstance().requestServerConfig(game);
        SuperArrow.getInstance().showPayment(game, "s1", "c1");
        waitForAlert("Bạn phải đăng nhập trước.");
        signIn();
        server.stop();
        SuperArrow.getInstance().showPayment(game, "s1", "c1");
        waitForAlert("Không tải được được dữ liêu. Kiểm tra lại kết nối mạng.");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void smsPaymentSendsTheChosenFormatWithTheUsername() {
        signIn();
        openPayment();
        click(root, R.id.button_pay_sms);
        // Choosing SMS hides the method buttons until image_back brings them back at the end.
        assertFalse(root.findViewById(R.id.button_pay_sms).isShown());
        assertEquals("Viettel", text(root, R.id.text_telecom));
        choose(root, R.id.text_telecom, 1);
        assertEquals("Mobifone", text(root, R.id.text_telecom));
        // Picking the second telecom fills the grid with its offers, and the send button stays
        // disabled until a value is chosen.
        assertEquals(Arrays.asList("10.000 VND", "100 Xu", "20.000 VND", "200 Xu"), cells(root));
        assertFalse(root.findViewById(R.id.button_sms).isEnabled());
        choose(root, R.id.text_value, 1);
        assertEquals("20.000 VND", text(root, R.id.text_value));
        click(root, R.id.button_sms);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("sms:8785", sms.getDataString());
        // The body joins the format prefix, the username and the raw amount without grouping,
        // while the value label shows the formatted amount.
        assertEquals("NAP hoang 20000", sms.getStringExtra("sms_body"));
        click(root, R.id.image_back);
        assertTrue(root.findViewById(R.id.button_pay_sms).isShown());
    }

    private void sendCard(String series, String code) {
        type(root, R.id.text_card_series, series);
        type(root, R.id.text_card_code, code);
        click(root, R.id.button_process_card_scratch);
    }

    @Test
    public void scratchCardIsCreditedAndLogged() {
        // Registers a valid card for the second telecom in the list, which the test chooses before
        // sending.
        server.addCard("Vinaphone", "S123", "C456", 50000);
        signIn();
        openPayment();
        click(root, R.id.button_pay_card);
        assertEquals("Viettel", text(root, R.id.text_telecom));
        choose(root, R.id.text_telecom, 1);
        assertEquals(Arrays.asList("10.000 VND", "100 Xu", "50.000 VND", "500 Xu"), cells(root));
        sendCard("S123", "C456");
        waitForAlert("Nạp thẻ thành công 50000 VND.");
        // After a success the screen returns to the method choice, so the card button shows again.
        waitFor(() -> root.findViewById(R.id.button_pay_card).isShown());
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .anyMatch(log -> log.msg.startsWith("logPurchase 50000 VND") && log.msg.contains("pad")));
    }

    @Test
    public void scratchCardRefusalsShowTheirMessages() throws Exception {
        signIn();
        openPayment();
        click(root, R.id.button_pay_card);
        sendCard("", "C456");
        waitForAlert(screen.getString(R.string.text_pcd_message));
        sendCard("S123", "C456");
        waitForAlert("Thẻ không hợp lệ hoặc đã được sử dụng.");
        // A refused card leaves the card form open.
        assertFalse(root.findViewById(R.id.button_pay_card).isShown());
        // The server restarts and no longer knows the session.
        int port = server.getPort();
        server.stop();
        server = new stubserver.AccountServer(port);
        server.start();
        sendCard("S123", "C456");
        waitForAlert("Phiên đăng nhập không hợp lệ.");
    }

    @Test
    public void theCardScreenOutlivesARecreatedActivity() {
        signIn();
        openPayment();
        click(root, R.id.button_pay_card);
        // recreate destroys and rebuilds the activity; the card form must come back rather than
        // reset to the method choice.
        screen = screenLifecycle.recreate().get();
        assertTrue(screen.findViewById(R.id.button_pay_card).isShown());
    }

    @Test
    public void aPaymentAnswerWithoutItsAmountFailsOnce() {
        UserProfile user = createAccount("hoang", "secret1");
        List<String> failures = new CopyOnWriteArrayList<>();
        Ignore<String> report = new Ignore<String>() {
            @Override
            public void onFailure(String message) {
                failures.add(message);
            }
        };
        // A route that answers code 200 with no amount.
        ServiceEndpoint.PROCESS_SCRATCH_CARD_URL = ServiceEndpoint.CAMPAIGN_TRACKING_URL;
        // The endpoint fields are static, so this redirect holds until updateUrl runs again. Each
        // count is checked right after its call, which shows that neither call reports its failure
        // twice.
        ServiceEndpoint.PROCESS_IN_APP_PURCHASE = ServiceEndpoint.CAMPAIGN_TRACKING_URL;
        PaymentUtil.processScratchCard(user, "local_app", "S123", "C456", "Viettel", "s1", "c1", report);
        assertEquals(1, failures.size());
        PaymentUtil.processInAppPurchase(user, "local_app", "r1", "s1", "c1", report);
        assertEquals(2, failures.size());
    }

    @Test
    public void inAppPurchaseReportsTheServersAnswer() {
        List<String> results = new CopyOnWriteArrayList<>();
        Ignore<String> report = new Ignore<String>() {
            @Override
            public void onSuccess(String message) {
                results.add("ok " + message);
            }

            @Override
            public void onFailure(String message) {
                results.add("failed " + message);
            }
        };
        SuperArrow.getInstance().Payment().processInAppPurchase("r1", "s1", "c1", report);
        // With no signed-in user, the failure is reported before the call returns, so no wait is
        // needed.
        assertEquals(Arrays.asList("failed userProfile = null"), results);
        server.addReceipt("r1", 22000);
        signIn();
        SuperArrow.getInstance().Payment().processInAppPurchase("r1", "s1", "c1", report);
        waitFor(() -> results.size() == 2);
        SuperArrow.getInstance().Payment().processInAppPurchase("r1", "s1", "c1", report);
        // The same receipt is sent twice: the first attempt is credited and the second is refused.
        waitFor(() -> results.size() == 3);
        assertEquals(Arrays.asList("failed userProfile = null", "ok Giao dịch thành công 22000 VND.",
                "failed Giao dịch không hợp lệ."), results);
    }

    @Test
    public void aPaymentEventShowsItsMessage() {
        signIn();
        openPayment();
        // Calls the event handler directly and expects the event's text to appear in an alert.
        screen.onEvent(new PaymentEvent("Nạp thành công 100 Xu."));
        waitForAlert("Nạp thành công 100 Xu.");
    }

    @Test
    public void pssListRowsHoldTheirViewsAndAreRecycled() {
        PSSListAdapter adapter = new PSSListAdapter(game, R.layout.com_super_arrow_pss_item,
                Arrays.asList(new PSS(), new PSS()));
        android.widget.ListView list = new android.widget.ListView(game);
        // A null convertView makes the adapter inflate a new row and attach a ViewHolder as its
        // tag.
        View row = adapter.getView(0, null, list);
        assertNotNull(row.findViewById(R.id.text_coin));
        assertNotNull(row.findViewById(R.id.text_sms_endpoint));
        assertNotNull(row.findViewById(R.id.button_sms));
        Object holder = row.getTag();
        assertTrue(holder instanceof PSSListAdapter.ViewHolder);
        // Passing that row back must reuse it unchanged, still holding the same ViewHolder
        // instance.
        assertSame(row, adapter.getView(1, row, list));
        assertSame(holder, row.getTag());
    }
}
