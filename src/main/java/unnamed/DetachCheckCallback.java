/*
 * A state listener that counts as complete once the fragment is no longer added; its completion
 * handler does nothing.
 */
package unnamed;

class DetachCheckCallback implements BaseMessage.StateListener {
    final DebugManualTripFragment fragment;

    DetachCheckCallback(DebugManualTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isComplete() {
        return !fragment.isAdded();
    }

    @Override
    public void onComplete(BaseMessage message) {

    }
}
