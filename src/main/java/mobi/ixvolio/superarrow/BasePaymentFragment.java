/*
 * Turns a list of payment formats into a grid of text cells, with the formatted price first and
 * the gold amount after it for each format.
 */
package mobi.ixvolio.superarrow;

import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.superarrow.core.model.PaymentFormatItem;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

/**
 * Base of the payment methods: the transfer-rate grid, price beside gold.
 */
public class BasePaymentFragment extends BaseGeneralFragment {
    /**
     * Assigned by the subclass's view before showTransferRate runs, since this class never sets
     * it.
     */
    protected GridView gridview;

    protected void showTransferRate(List<? extends PaymentFormatItem> formats) {
        // The cells form one flat list of pairs. For example, formats (10000, "100") and (20000,
        // "220") give four cells, which line up as two rows on a grid with two columns.
        List<String> cells = new ArrayList<>();
        for (PaymentFormatItem format : formats) {
            cells.add(FunctionsUtil.formatCurrency(format.getPrice()));
            cells.add(format.getGold());
        }
        gridview.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, cells));
    }
}
