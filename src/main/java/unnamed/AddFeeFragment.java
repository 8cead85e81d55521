package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.peltafen.sdriver.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen list of the current trip's additional fees: add, edit and remove them. Each change
 * is stored on the trip and in the fee table, then reported to the caller's FeeCallback.
 */
public class AddFeeFragment extends BaseDialogFragment {

    /** Told the trip's fee list after each change. */
    public interface FeeCallback<T> {
        void onFeesChanged(T fees);
    }

    /** Fee types (from AdditionalFeeTypeTable) offered by AddFeeDialog. */
    public List<StatusMessage> fees;
    public List<FeeEntry> selectedFees;
    public AddFeeListAdapter adapter;
    private FeeCallback callback;

    public static AddFeeFragment newInstance(FeeCallback callback) {
        AddFeeFragment fragment = new AddFeeFragment();
        fragment.setArguments(createArgs(R.string.additional_fee_title, R.layout.addfee_fragment, true));
        fragment.callback = callback;
        return fragment;
    }

    @Override
    protected void initContent(View v) {
        fees = AdditionalFeeTypeTable.getList(baseActivity);
        DriverState trip = ((MainActivity) baseActivity).getTrip();
        selectedFees = trip != null && trip.getSurcharges() != null ? trip.getSurcharges() : new ArrayList<>();
        adapter = new AddFeeListAdapter(baseActivity, this, selectedFees);
        ListView list = v.findViewById(R.id.add_fee_list);
        list.setAdapter(adapter);
        v.findViewById(R.id.add_fee_add_btn).setOnClickListener(view -> onEditFee(null));
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                saveFees();
            }
        });
    }

    /** Opens AddFeeDialog for the fee, or for a new fee when it is null. */
    public void onEditFee(FeeEntry fee) {
        baseActivity.showDialogInstance(new AddFeeDialog(baseActivity, this, fee));
    }

    public void addFee(FeeEntry fee) {
        selectedFees.add(fee);
        adapter.notifyDataSetChanged();
    }

    public void onFeeChanged(FeeEntry fee) {
        adapter.notifyDataSetChanged();
    }

    public void confirmDeleteFee(FeeEntry fee) {
        ItemRemoveListener remove = new ItemRemoveListener(this, fee);
        new AlertDialog.Builder(baseActivity)
                .setMessage(R.string.add_fee_delete_confirm)
                .setPositiveButton(android.R.string.ok, (d, which) -> remove.onClick(null))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @SuppressWarnings("unchecked")
    private void saveFees() {
        DriverState trip = ((MainActivity) baseActivity).getTrip();
        if (trip != null) {
            trip.setSurcharges(selectedFees);
        }
        AdditionalFeeDao.replaceAdditionalFees(baseActivity, selectedFees);
        if (callback != null) {
            callback.onFeesChanged(selectedFees);
        }
    }
}
