/*
 * Runnable that looks up the address of a fixed location for a DirectionCheckFragment, using that
 * fragment's form data, request counter, activity, layout and handler. Each run shows a progress
 * dialog, sends a numbered lookup and reposts itself after 5000 ms, until the form is valid or
 * five lookups were made.
 */
package unnamed;

import com.peltafen.base.base.BaseFragment;
import com.google.android.gms.maps.model.LatLng;

class AddressRequestTask implements Runnable
{
	final LatLng				location;
	final DirectionCheckFragment	requester;

	AddressRequestTask(DirectionCheckFragment requester, LatLng location)
	{
		this.requester = requester;
		this.location = location;
	}

	@Override
	public void run()
	{
		// Retry the address lookup, at most five times, while the form is not valid yet
		if (requester.formData.isValid() || requester.requestCount >= 5)
			return;

		DialogHelper.showProgress(requester.activity, R.string.manual_trip_requesting_address);
		requester.fromLayout.setAddressText(R.string.manual_trip_requesting_address);

		AddressRequestCommand request = new AddressRequestCommand(requester);
		requester.requestCount++;
		request.requestAddress(requester.requestCount, location);
		BaseFragment frag = requester.activity.getCurrentFragment();

		// Rescheduling only while the activity shows a DirectionCheckFragment ends the loop once
		// the user navigates away.
		if (frag instanceof DirectionCheckFragment)
			requester.handler.postDelayed(this, 5000);
	}
}
