/*
 * Fits the fee-type list to a spinner, using the platform's simple spinner layouts for the closed
 * row and the drop-down rows. Both kinds of row go through bind, which writes the type's message
 * into the row.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;

import java.util.List;

/**
 * Fee types for AddFeeDialog's spinner, each shown by its message.
 */
public class AddFeeSpinnerAdapter extends ArrayAdapter<StatusMessage> {

    public AddFeeSpinnerAdapter(BaseActivity activity, List<StatusMessage> feeTypes) {
        super(activity, android.R.layout.simple_spinner_item, feeTypes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * The cast to TextView holds because both simple spinner layouts are a single TextView. A null
     * item shows an empty row instead of the adapter's default toString text.
     */
    private View bind(int position, View view) {
        StatusMessage type = getItem(position);
        ((TextView) view).setText(type == null ? "" : type.message);
        return view;
    }
}
