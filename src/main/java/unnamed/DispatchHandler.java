/*
 * Adds nothing to PassengerTripHandler beyond passing the fragment on.
 */
package unnamed;

public class DispatchHandler extends PassengerTripHandler {
    public DispatchHandler(PassengerTripFragment cancelTripFragment) {
        super(cancelTripFragment);
    }

}
