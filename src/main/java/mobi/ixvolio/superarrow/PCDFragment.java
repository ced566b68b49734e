/*
 * Collects a prepaid card's series and code plus a card type picked from the configured card list,
 * then submits them with the current server and character ids to processCardScratch. Tapping the
 * telecom label opens a picker of card names. Each pick goes through onSelected, which updates the
 * label, shows that card's rate table and records the type. This fragment is its own result
 * listener: success shows the message and asks the parent PaymentFragment to go back, failure
 * shows an error.
 */
package mobi.ixvolio.superarrow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.PCD;
import mobi.ixvolio.superarrow.core.model.PaymentFormatItem;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

public class PCDFragment extends BasePaymentFragment implements OnProcessDoneListener<String> {

    private Button mProcessCardScratchButton;
    private EditText mCardSeriesText, mCardCodeText;
    private TextView  mTelecomText, text_support_phone;
    /**
     * Stays blank until onSelected finds the picked name in paymentCardList, and the submit
     * handler refuses to proceed while it is blank.
     */
    private String mSelectedCardType = "";
    private List<PCD> paymentCardList;

    private Dialog mDialog;

    private View rootView;


    /**
     * Parent payment fragment, told to go back after a successful charge.
     */
    PaymentFragment callback;


    public PCDFragment() {
    }

    /**
     * Lets the parent hand itself in directly; onCreate falls back to getParentFragment when this
     * is absent.
     */
    public PCDFragment(PaymentFragment callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that Android re-creates has no callback; its parent is the payment fragment.
        if (callback == null) {
            callback = (PaymentFragment) getParentFragment();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_super_arrow_pcd_fragment, null);

        mTelecomText = (TextView) rootView.findViewById(R.id.text_telecom);
        // The layout text is a format template, and its placeholder is filled with the result of
        // FunctionsUtil.getValue.
        String textTelecom = mTelecomText.getText().toString();
        mTelecomText.setText(String.format(textTelecom, FunctionsUtil.getValue("")));
        text_support_phone = (TextView) rootView.findViewById(R.id.text_support_phone);
        mCardSeriesText = (EditText) rootView.findViewById(R.id.text_card_series);
        mCardCodeText = (EditText) rootView.findViewById(R.id.text_card_code);
        mProcessCardScratchButton = (Button) rootView.findViewById(R.id.button_process_card_scratch);

        gridview = (GridView) rootView.findViewById(R.id.gridview);

        FunctionsUtil.changeThemeEditText(new EditText[]{
                mCardSeriesText, mCardCodeText
        }, getResources().getColor(R.color.text_red));


        text_support_phone.setText(mSuperArrow.getServerConfig().getSupportPhone());

        // Reset on each view creation so a type picked in an earlier view does not carry over
        // before setUpTelecomSelect preselects again.
        mSelectedCardType = "";

        paymentCardList = mSuperArrow.Payment().getPaymentConfig().getCardItems();
        setUpTelecomSelect();

        mProcessCardScratchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardSeries = mCardSeriesText.getText().toString();
                String cardCode = mCardCodeText.getText().toString();

                // A type made only of spaces counts as blank after trim, so "  " shows the same
                // alert as an empty series or code.
                if (cardSeries.isEmpty() || cardCode.isEmpty() || mSelectedCardType.trim().equals("")) {
                    FunctionsUtil.alert(mActivity, mActivity.getString(R.string.text_pcd_message));
                } else {
                    // The result comes back to this fragment's onSuccess or onFailure.
                    mSuperArrow.Payment().processCardScratch(cardSeries, cardCode, mSelectedCardType, mSuperArrow.getServerId(),mSuperArrow.getCharacterId(), PCDFragment.this);
                }
            }
        });

        return rootView;
    }

    /**
     * With an empty card list no picker is attached and no type is ever selected, so submit always
     * shows the alert.
     */
    private void setUpTelecomSelect() {
         if (paymentCardList.size() > 0) {
             // Names are copied in list order, so a picker position equals the index of that card
             // in paymentCardList.
             final String[] teleOptions = new String[paymentCardList.size()];
             for (int i = 0; i < paymentCardList.size(); i++) {
                    teleOptions[i] = paymentCardList.get(i).getName();
             }
            mTelecomText.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(final View v) {
                     AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle("Chọn " + FunctionsUtil.getValue(""))
                             .setItems(teleOptions, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     String selectedText = teleOptions[which];
                                     onSelected(selectedText);
                                 }
                             });
                     // Closes any picker still open from an earlier tap before replacing the
                     // shared dialog reference.
                     if (mDialog != null) {
                         mDialog.dismiss();
                    }
                     mDialog = builder.create();
                     mDialog.show();
                 }
             });
            // Preselects the first card so a type and its rates are in place without opening the
            // picker.
            onSelected(teleOptions[0]);
         }
    }

    /**
     * Runs on the UI thread because it changes views. The lookup builds a PCD that carries only
     * the name, so indexOf finds an entry only if PCD equality matches on name.
     */
    private void onSelected(final String selectedText) {
       mActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 mTelecomText.setText(selectedText);
                 PCD obj = new PCD();
                 obj.setName(selectedText);
                 int index = paymentCardList.indexOf(obj);
                // Cleared before the lookup, so a name with no match leaves no stale type from an
                // earlier pick.
                mSelectedCardType = "";
                 if (index >= 0) {
                     List<PaymentFormatItem> smsFormatList = paymentCardList.get(index).getSmsFormatList();
                     showTransferRate(smsFormatList);
                    mSelectedCardType = selectedText;
                 }
            }
        });
     }



    /**
     * The parent steps back only after a successful charge; failures keep the form for another
     * try.
     */
    @Override
    public void onSuccess(String result) {
        FunctionsUtil.ShowInfoDialog(mActivity, result);
        callback.backFragment();
    }

    @Override
    public void onFailure(String errorMessage) {
        FunctionsUtil.showErrorDialog(mActivity, errorMessage);
    }
}
