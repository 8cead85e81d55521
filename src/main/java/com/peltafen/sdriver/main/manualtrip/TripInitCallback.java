/*
 * Ack state listener for the trip request. Completion follows the fragment's isChildAttached, and
 * on completion it hides the progress that tryCreateTrip showed.
 */
package com.peltafen.sdriver.main.manualtrip;

import unnamed.BaseMessage;

class TripInitCallback implements BaseMessage.StateListener {

	final ManualTripFragment fragment;

	TripInitCallback(ManualTripFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean isComplete() {
		return fragment.isChildAttached();
	}

	@Override
	public void onComplete(BaseMessage event) {
		fragment.activity.hideProgress();
	}
}
