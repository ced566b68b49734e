/*
 * Lists the payment methods that the payment config offers, and shows the chosen method in a child
 * fragment below the list. While a method is open, the method buttons are hidden and the
 * activity's back button is wired to backFragment. backFragment reverses these steps on the UI
 * thread.
 */
package mobi.ixvolio.superarrow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixvolio.superarrow.core.model.PaymentConfig;

/**
 * The choice of the payment methods that the payment config holds; the chosen one opens below it,
 * and backFragment returns to the choice.
 */
public class PaymentFragment extends BaseGeneralFragment {
    /**
     * The row of method buttons. Opening a method hides it, and backFragment shows it again.
     */
    private View mMethodsLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.com_super_arrow_payment_fragment, null);
        mMethodsLayout = rootView.findViewById(R.id.layout_payment_methods);
        PaymentConfig config = mSuperArrow.Payment().getPaymentConfig();
        // A button is shown only when the config holds data for its method. An empty, non-null
        // card list still shows the card button.
        setupMethod(rootView.findViewById(R.id.button_pay_sms), config.getSmsPayment() != null, false);
        setupMethod(rootView.findViewById(R.id.button_pay_card), config.getCardItems() != null, true);
        return rootView;
    }

    private void setupMethod(View button, boolean offered, final boolean card) {
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card method receives this fragment when it is built. The SMS method is built
                // without it.
                Fragment method = card ? new PCDFragment(PaymentFragment.this) : new PSSFragment();
                mMethodsLayout.setVisibility(View.GONE);
                // replace removes any method already in payment_container, so only one method is
                // open at a time.
                getChildFragmentManager().beginTransaction().replace(R.id.payment_container, method).commit();
                mActivity.getBackButton().setVisibility(View.VISIBLE);
                // The back button belongs to the activity, so its listener is set again each time
                // a method opens, so that a press leads to this fragment's backFragment.
                mActivity.getBackButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backFragment();
                    }
                });
            }
        });
    }

    /**
     * Closes the open method and shows the choice again. Safe to call from any thread.
     */
    public void backFragment() {
        // Posting to the UI thread lets a callback on another thread call this method. The
        // fragment transaction and the view changes must run on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment method = getChildFragmentManager().findFragmentById(R.id.payment_container);
                // The null check covers a back press that comes when no method is open.
                if (method != null) {
                    getChildFragmentManager().beginTransaction().remove(method).commit();
                }
                mMethodsLayout.setVisibility(View.VISIBLE);
                mActivity.getBackButton().setVisibility(View.GONE);
            }
        });
    }
}
