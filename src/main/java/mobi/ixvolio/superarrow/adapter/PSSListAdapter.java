/*
 * Feeds a list of PSS entries to a list view, one row each, using the layout resource given to the
 * constructor. On first use each row's coin text, SMS endpoint text and SMS button are looked up
 * once and kept in a ViewHolder stored as the row's tag. Recycled rows then reuse that holder.
 */
package mobi.ixvolio.superarrow.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.core.model.PSS;

public class PSSListAdapter extends ArrayAdapter<PSS> {


    /**
     * Caches the child views of one row, so a recycled row needs no repeated findViewById lookups.
     */
    public static class ViewHolder {
        protected TextView textCoin;
        protected TextView textSmsEndpoint;
        protected Button buttonSMS;
    }


    /**
     * Layout id inflated for every new row. It is passed through from the constructor.
     */
    private final int resource;
    private final LayoutInflater inflater;

    public PSSListAdapter(Context context, int resource, List<PSS> items) {
        super(context, resource, items);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        PSS pss = getItem(position);

        ViewHolder holder;

        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its views are cached. Otherwise the earlier holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row is not attached to the list here; the list view
            // attaches it after getView returns.
            convertView = inflater.inflate(resource, null);
            holder.textCoin = (TextView) convertView.findViewById(R.id.text_coin);
            holder.textSmsEndpoint = (TextView) convertView.findViewById(R.id.text_sms_endpoint);
            holder.buttonSMS = (Button) convertView.findViewById(R.id.button_sms);

            // Without this tag the else branch below would get null back for recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }
}
