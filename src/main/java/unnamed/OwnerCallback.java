/*
 * State listener that counts as complete once the owning ConfirmTripFragment's view is created;
 * onComplete does nothing.
 */
package unnamed;

class OwnerCallback implements BaseMessage.StateListener {

    final ConfirmTripFragment owner;

    OwnerCallback(ConfirmTripFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(BaseMessage msg) {

    }

    @Override
    public boolean isComplete() {
        return owner.isViewCreated();
    }

}
