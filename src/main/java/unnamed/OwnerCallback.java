package unnamed;

/**
 * Forwards readiness to the owning fragment; events are ignored.
 */
class OwnerCallback implements BaseMessage.Listener {

    final ConfirmTripFragment owner;

    OwnerCallback(ConfirmTripFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(BaseMessage msg) {

    }

    @Override
    public boolean isReady() {
        return owner.isReady();
    }

}
