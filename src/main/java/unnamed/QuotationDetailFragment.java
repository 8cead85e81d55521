/*
 * Debug dialog that shows a FareCalculator's formula and lets the user try fares. A distance typed
 * into the input field is priced on button press and shown in a dialog. After loadFormula, the
 * formula text is split on spaces to fill three labels. Two tables are built: fares at fixed
 * sample distances and wait fees at points derived from waitConfig. Any failure while building the
 * tables shows one toast and leaves the rest of the views unfilled.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class QuotationDetailFragment extends BaseDialogFragment {


    private MainActivity mainActivity;
    FareCalculator quotation;

    /**
     * The quotation is held only in a field, not in the arguments bundle, so it is set here after
     * the dialog is created.
     */
    public static QuotationDetailFragment newInstance(FareCalculator quotation) {

        QuotationDetailFragment dialogFragment = new QuotationDetailFragment();

        Bundle bundle = BaseDialogFragment.createDefaultArgs(
                R.string.setting_config_value,
                R.layout.zdebug_quotation_detail_fragment);
        dialogFragment.quotation = quotation;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }


    @Override
    public void setupViews(View view) {
        // The cast needs a MainActivity host; initContent uses it for the service type, dialogs
        // and toasts.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initContent(View rootView) {
        ImageEditTextLayout inputDistance = rootView.findViewById(R.id.z_quotation_input_distance);
        inputDistance.hideValueIcon();
        // The value icon clears the distance field when tapped.
        inputDistance.getValueIcon().setOnClickListener(v -> inputDistance.getEditText().setText(""));

        rootView.findViewById(R.id.z_quotation_calc_price).setOnClickListener(v -> {
            // Any parse or fare error is caught so a bad entry shows a toast instead of closing
            // the screen.
            try {
                float distance = AppUtils.parseFloatSafe(inputDistance.getText().trim());
                float price = quotation.calculateRoundedFare(distance);
                new SimpleDialog.Builder().setContent("Tổng tiền: " + price)
                        .show(mainActivity);
            } catch (Exception e) {
                Toaster.show(mainActivity, "Nhập sai dữ liệu khoảng cách");
            }

        });
        ((TextView) rootView.findViewById(R.id.ShowQuotationDetailFragment_formula)).setText(quotation.formulaText + "\n" + quotation.levelJson);

        try {
            // After loadFormula, formulaText is split on single spaces and tokens 0, 1 and 2 go to
            // three labels; a text with fewer than three tokens throws, and the catch below
            // handles it.
            quotation.loadFormula(mainActivity.getServiceType(), false);
            ((TextView) rootView.findViewById(R.id.ShowQuotationDetailFragment_buocnhay)).setText(quotation.formulaText.split(" ")[2].trim());
            ((TextView) rootView.findViewById(R.id.ShowQuotationDetailFragment_congthuc)).setText(quotation.formulaText.split(" ")[0].trim());
            // Eight sample distances are priced in the order listed here, not sorted, so 50600
            // shows before 32900.
            ListView listValueA = (ListView) rootView.findViewById(R.id.lst_value);
            List<Pair> quotationValueItems = new ArrayList<>();
            quotationValueItems.add(new Pair(80, quotation.calculateRoundedFare(80)));
            quotationValueItems.add(new Pair(100, quotation.calculateRoundedFare(100)));
            quotationValueItems.add(new Pair(1100, quotation.calculateRoundedFare(1100)));
            quotationValueItems.add(new Pair(17500, quotation.calculateRoundedFare(17500)));
            quotationValueItems.add(new Pair(22000, quotation.calculateRoundedFare(22000)));
            quotationValueItems.add(new Pair(50600, quotation.calculateRoundedFare(50600)));
            quotationValueItems.add(new Pair(32900, quotation.calculateRoundedFare(32900)));
            quotationValueItems.add(new Pair(33400, quotation.calculateRoundedFare(33400)));
            listValueA.setAdapter(new QuotationValueAdapter(mainActivity, quotationValueItems));
            ListViewUtils.setListViewHeight(listValueA);
            ((TextView) rootView.findViewById(R.id.ShowQuotationDetailFragment_giocho)).setText(quotation.formulaText.split(" ")[1].trim());
            ListView listValueB = (ListView) rootView.findViewById(R.id.lst_value_giocho);
            // Wait points are 2, waitStart, waitStart+interval, waitStart+interval+tolerance-1,
            // that value plus 2, and twice that. For example, waitStart 5, interval 10 and
            // tolerance 3 give 2, 5, 15, 17, 19 and 38.
            List<Pair> waitValueItems = new ArrayList<>();
            waitValueItems.add(new Pair(2, quotation.waitFee(2)));
            waitValueItems.add(new Pair(quotation.waitConfig.waitStart, quotation.waitFee(quotation.waitConfig.waitStart)));
            waitValueItems.add(new Pair(quotation.waitConfig.waitStart + quotation.waitConfig.waitInterval, quotation.waitFee(quotation.waitConfig.waitStart + quotation.waitConfig.waitInterval)));
            waitValueItems.add(new Pair(quotation.waitConfig.waitStart + quotation.waitConfig.waitInterval + quotation.waitConfig.waitTolerance - 1,
                    quotation.waitFee(quotation.waitConfig.waitStart + quotation.waitConfig.waitInterval + quotation.waitConfig.waitTolerance - 1)));

            int waitN1 = quotation.waitConfig.waitStart + quotation.waitConfig.waitInterval + quotation.waitConfig.waitTolerance - 1 + 2;
            waitValueItems.add(new Pair(waitN1,
                    quotation.waitFee(waitN1)));
            int waitN2 = 2 * waitN1;
            waitValueItems.add(new Pair(waitN2,
                    quotation.waitFee(waitN2)));

            listValueB.setAdapter(new QuotationValueAdapter(mainActivity, waitValueItems));
            ListViewUtils.setListViewHeight(listValueB);

        } catch (Exception e) {
            Toaster.show(mainActivity, "Không khởi tạo được bảng giá");
        }


    }


    /**
     * Shows each Pair as a row, with first as the label and second as a formatted number.
     */
    public class QuotationValueAdapter extends BaseAdapter {
        private Activity activity;

        private List<Pair> values;
        private LayoutInflater inflater;

        public QuotationValueAdapter(Activity listener, List<Pair> values) {
            this.activity = listener;
            this.values = values;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Pair getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pair item = getItem(position);

            ValueViewHolder viewHolder;
            // Rows are inflated only when none is recycled; reused rows carry their holder in the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                viewHolder = new ValueViewHolder();

                viewHolder.nameView = convertView.findViewById(R.id.name);
                viewHolder.valueView = convertView.findViewById(R.id.value);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ValueViewHolder) convertView.getTag();
            }

            // second is cast to Number, so a Pair holding any other type throws here.
            viewHolder.nameView.setText(item.first.toString());
            viewHolder.valueView.setText(AppUtils.formatNumber((Number) item.second));

            return convertView;
        }

        private class ValueViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;

        }
    }

}
