package unnamed;

/**
 * How the trip screen goes on to payment once the trip is complete (setting PAYMENT_TYPE_LAYOUT,
 * by ordinal): DIRECT lets the driver pick the wallet and sends the trip's end at once, FRAGMENT
 * opens the payment screen.
 */
public enum PaymentType {
    DIRECT,
    FRAGMENT;

    public void show(PassengerFragment fragment) {
        if (this == FRAGMENT) {
            fragment.mainActivity.showFragmentDefault(
                    fragment.mainActivity.getPresenter().createPaymentFragment(false));
        } else {
            fragment.loadTripPassengers();
        }
    }
}
