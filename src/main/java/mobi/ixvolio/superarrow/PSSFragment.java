/*
 * Guides an SMS payment: the user picks a carrier from the SMS payment config, then a price from
 * that carrier's formats, and the button opens the device's messaging app with that format's
 * number and message. The steps form a chain. setup fills the carrier picker and preselects the
 * first entry, onselected shows the rates and calls populateValueText, which rebuilds the price
 * picker, and a price pick calls setupChargeButton. Each step resets the later ones, so the SMS
 * button is enabled only after a price for the current carrier has been picked.
 */
package mobi.ixvolio.superarrow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.superarrow.core.model.PSS;
import mobi.ixvolio.superarrow.core.model.SmsFormat;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

public class PSSFragment extends BasePaymentFragment {

    private TextView mValueText, mTelecomText, text_support_phone, text_instruction_label;
    private Button  mSmsButton;
    
    private List<PSS> pssList;

    private Dialog mDialog;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_super_arrow_pss_new_fragment, null);
        text_support_phone = (TextView) rootView.findViewById(R.id.text_support_phone);
        text_instruction_label = (TextView) rootView.findViewById(R.id.text_instruction_label);
        String str_instruction = text_instruction_label.getText().toString();
        // The instruction template has three placeholders, each filled with the result of
        // FunctionsUtil.getValue.
        text_instruction_label.setText(String.format(str_instruction, FunctionsUtil.getValue(""),FunctionsUtil.getValue(""), FunctionsUtil.getValue("")));
        mTelecomText = (TextView) rootView.findViewById(R.id.text_telecom);
        String textTelecom = mTelecomText.getText().toString();
        mTelecomText.setText(String.format(textTelecom, FunctionsUtil.getValue("")));

        mValueText = (TextView) rootView.findViewById(R.id.text_value);
        mSmsButton = (Button) rootView.findViewById(R.id.button_sms);

        gridview = (GridView) rootView.findViewById(R.id.gridview);
        // The price picker and SMS button start disabled and are enabled only as the chain of
        // picks completes.
        mValueText.setEnabled(false);
        mSmsButton.setEnabled(false);

        text_support_phone.setText(mSuperArrow.getServerConfig().getSupportPhone());

        setup();

        return rootView;
    }

    private void setup() {
       pssList = mSuperArrow.Payment().getPaymentConfig().getSmsPayment();
        // With no SMS payment config the carrier label is blanked, no picker is attached, and the
        // price and SMS controls stay disabled.
        if (pssList == null || pssList.size() == 0) {
            mTelecomText.setText("");
           return;
        }

        // Names are copied in list order, so the picker's which index matches pssList.
        final String[] teleOptions = new String[pssList.size()];
        for (int i = 0; i < pssList.size(); i++) {
            teleOptions[i] = pssList.get(i).getName();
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
                                 onselected(selectedText);
                            }
                         });
                // Closes any picker still open before the shared dialog reference is replaced.
                if (mDialog != null) {
                     mDialog.dismiss();
                 }
                 mDialog = builder.create();
                 mDialog.show();
            }
         });

         // Preselects the first carrier so its rates and price picker are ready straight away.
         onselected(teleOptions[0]);
     }

    /**
     * Runs on the UI thread because it changes views. indexOf uses a PSS carrying only the name,
     * so it matches only if PSS equality compares names; a miss yields -1.
     */
    private void onselected(final String selectedText) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTelecomText.setText(selectedText);
                    PSS obj = new PSS();
                    obj.setName(selectedText);
                    int index = pssList.indexOf(obj);
                    if (index >= 0) {
                        List<SmsFormat> smsFormatList = pssList.get(index).getSmsFormatList();
                        showTransferRate(smsFormatList);
                    }
                    // populateValueText resets this straight away and re-enables it only for a
                    // valid index.
                    mValueText.setEnabled(true);
                    populateValueText(index);
                }
            });
        }

    /**
     * Clears the previous price and disables both controls first, so switching carriers always
     * drops a stale price and charge target.
     */
    private void populateValueText(final int index) {
        mValueText.setText("");
        mValueText.setEnabled(false);
        mSmsButton.setEnabled(false);

        // Guards the -1 from a failed indexOf as well as an index past the end of the list.
        if (index == -1 || index >= pssList.size()) {
            return;
        }

        final List<SmsFormat> smsFormatList = pssList.get(index).getSmsFormatList();
        // options runs parallel to smsFormatList, so the picked position selects the matching
        // format. For example, with three prices, which 2 is the third price and the third format.
        final String[] options = new String[smsFormatList.size()];
        for (int i = 0; i < smsFormatList.size(); i++) {
            // Only the formatted price is shown; the phone number and message stay in the
            // SmsFormat.
            options[i] = FunctionsUtil.formatCurrency(smsFormatList.get(i).getPrice());
        }

        mValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
               builder.setTitle("")
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                final String selectedText = options[which];
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mValueText.setText(selectedText);
                                        // Shows the chosen price and points the SMS button at that
                                        // exact format.
                                        setupChargeButton(smsFormatList.get(which));
                                    }
                                });
                            }
                        });
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = builder.create();
                mDialog.show();
            }
        });
        mValueText.setEnabled(true);
    }

    /**
     * Replaces the click listener on each price pick, so the button always uses the latest format.
     */
    private void setupChargeButton(final SmsFormat format) {
        mSmsButton.setEnabled(true);
        mSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An sms: URI opened with ACTION_VIEW hands the number to a messaging app; the
                // message is prefilled there, not sent by this code.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + format.getPhone()));
                // The "[username]" placeholder is replaced with the current profile's username
                // when the button is tapped, not when the price is picked.
                smsIntent.putExtra("sms_body", format.getMessage().replace("[username]", mSuperArrow.User().getUserProfile().getUsername()));
                v.getContext().startActivity(smsIntent);
            }
        });
    }

}
