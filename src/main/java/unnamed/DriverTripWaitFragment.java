/*
 * Driver variant of the trip-wait screen. It plugs a name section and an info section into the
 * base fragment, and both fill their texts from the activity's driver user. It also shows a button
 * that opens the presenter's manual trip flow and installs a ManualTripHandler. Header, content
 * and footer setup are left to the base class, and instances are built through newInstance so the
 * input travels in the fragment arguments.
 */
package unnamed;

import android.view.View;

import com.peltafen.sdriver.main.wait.BaseTripWaitFragment;
import com.peltafen.sdriver.main.wait.TripWaitInput;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;

public class DriverTripWaitFragment extends BaseTripWaitFragment {
	/**
	 * Both section binders implement this, each supplying a primary and a secondary line of text.
	 */
	private interface TextBinder {
		void bindPrimaryText(ExtendedTextView textView);
		void bindSecondaryText(ExtendedTextView textView);
	}

	@Override
	protected void createNameSection() {
		super.setSection(new DriverNameBinder());
	}

	@Override
	protected void createInfoSection() {
		super.setSection(new DriverInfoBinder());
	}

	@Override
	public void setupHeader(View v) {
		super.setupHeader(v);
	}

	@Override
	public void setupActions(View v) {
		IconTextButton createTripBt = (IconTextButton) v.findViewById(R.id.trip_wait_create_driver_trip);
		// The button is configured only when the inflated layout contains it; otherwise the method
		// does nothing.
		if(createTripBt != null){
			createTripBt.setVisibility(View.VISIBLE);
			// The icon is the busy icon of the current service type's strategy.
			createTripBt.setIconResource(activity.getServiceType().getStrategy().getBusyIcon());
			createTripBt.setOnClickListener((view) -> activity.getPresenter().showManualTrip());
		}
	}

	public static DriverTripWaitFragment newInstance(TripWaitInput input) {
		DriverTripWaitFragment r = new DriverTripWaitFragment();
		r.setArguments(BaseTripWaitFragment.createArguments(input));
		return r;
	}

	@Override
	public void setupContent(View v) {
		super.setupContent(v);
	}

	@Override
	public void setupFooter(View v) {
		super.setupFooter(v);
	}

	class DriverNameBinder extends BaseTripWaitFragment.NameSection implements TextBinder {
		@Override
		public void bindPrimaryText(ExtendedTextView textView) {
			// The format resource receives the driver's name and driver code as its two arguments.
			textView.setText(activity.getString(R.string.trip_wait_driver_name,
					activity.getDriverUser().name, activity.getDriverUser().driverCode));
		}

		@Override
		public void bindSecondaryText(ExtendedTextView textView) {
			textView.setText((CharSequence) activity.getDriverUser().phone);
		}

	}

	@Override
	public void createTripHandler() {
		tripHandler = new ManualTripHandler(this);
	}

	class DriverInfoBinder extends BaseTripWaitFragment.InfoSection implements TextBinder {

		@Override
		public View findInfoLayout(View v) {
			return v.findViewById(R.id.TripWaitFragment_driver_info_layout );
		}

		@Override
		public void bindSecondaryText(ExtendedTextView textView) {
			// The info section joins driver code and phone with " - ", for example "D12 - 0901".
			textView.setText((CharSequence) (activity.getDriverUser().driverCode + " - " + activity.getDriverUser().phone));
		}

		@Override
		public View findStatusView(View v) {
			return v.findViewById(R.id.status_manager_id );

		}

		@Override
		public void bindPrimaryText(ExtendedTextView textView) {
			textView.setText(activity.getDriverUser().name);

		}

	}


}
