/*
 * Keeps one PingMessage for the current trip and sends it through the activity. obtainTripState
 * builds it on first use, setting the customer state from whether the trip state has the
 * finish-trip-from-blackbox flag. publishState sends the cached message. For frames whose type
 * ordinal is 4, onEvent drops the cache when the status payload shows nonzero speed and the flag
 * is set, so the next call rebuilds it.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.DriverSetting;

public class BlackboxTripPingWatcher extends BlackboxTripWatcher {
   protected PingMessage tripState2;

   public BlackboxTripPingWatcher(MainActivity owner) {
      super(owner);
   }

   private void clearIfCarFinished(BlackBoxFrame message) {
      StatusPacket carMessage = (StatusPacket) message.payload;
      if (carMessage.speed != 0 && tripState.hasEventFlag(DriverSetting.CAR_FINISH_TRIP_FROM_BLACKBOX)) {
         tripState2 = null;
      }
   }

   @Override public synchronized void onEvent(BlackBoxFrame message) {
      if (message.type.ordinal() == 4) {
         clearIfCarFinished(message);
      }
   }

   /**
    * Returns the cached trip state, creating it with the given value if there is none yet.
    */
   public PingMessage obtainTripState(int s) {
      if (tripState2 == null) {
         tripState2 = new PingMessage();
         // The interval only takes effect when the message is first built; a later call with a
         // different value gets the cached message unchanged.
         tripState2.pingInterval = s;
         tripState2.clockMode = PingMessage.ClockMode.NONE;
         tripState2.customerState = tripState.hasEventFlag(DriverSetting.CAR_FINISH_TRIP_FROM_BLACKBOX) ? PingMessage.CustomerState.NO_CUSTOMER : PingMessage.CustomerState.HAS_CUSTOMER;
      }
      return tripState2;
   }

   public void publishState(int chatBarBottom) {
      activity.sendRequest(obtainTripState(chatBarBottom));
   }

}
