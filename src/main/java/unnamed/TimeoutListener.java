/*
 * When a sent message times out, shows the missed-trip toast on the owning handler's activity and
 * returns false.
 */
package unnamed;

class TimeoutListener implements BaseMessage.MessageListener {
    final PassengerTripHandler owner;

    TimeoutListener(PassengerTripHandler handler) {
        this.owner = handler;
    }

    @Override
    public boolean onTimeout(BaseMessage message) {
        Toaster.show(this.owner.activity, Integer.valueOf(R.string.PassengerFragment_timeout_sent_miss_trip));
        return false;
    }
}
