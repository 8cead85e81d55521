/*
 * Debug dialog whose buttons push fixed state events into MainActivity through onEvent2, each
 * pairing an event code with a value, and then close. configureDialog attaches this dialog as
 * click listener to the buttons in the layout. onClick picks the events to send by view id.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;

public class StateManagerDialog extends BaseDialog implements View.OnClickListener {
   private MainActivity activity;

   public StateManagerDialog(MainActivity activity) {
      super(activity, R.layout.zdebug_state_manager_dialog, true, 17);
      this.activity = activity;
   }

   @Override
   public void configureDialog(Dialog dialog) {
      ViewGroup buttonLayout = (ViewGroup)dialog.findViewById(R.id.zdebug_state_manager_layout_parent);

      // Only direct children of the parent layout get the listener, so a button nested deeper
      // would never reach onClick.
      for(int i = 0; i < buttonLayout.getChildCount(); ++i) {
         View child = buttonLayout.getChildAt(i);
         child.setOnClickListener(this);
      }

   }

   @Override
   public void onClick(View v) {
      // Most values sent are enum ordinals, so reordering BlackboxState, GuestState or
      // FarVehicleAlert changes what each button sends.
      int viewId = v.getId();
      // The all-state button fires, in this order, the same events as the blackbox-off, has-guest,
      // locked and both far-vehicle buttons.
      if(viewId == R.id.zdebug_state_manager_all_state) {
         this.activity.onEvent2(24, BlackboxState.HW_TURN_OFF.ordinal());
         this.activity.onEvent2(22, DriverStateStore.GuestState.HAS_GUEST.ordinal());
         this.activity.onEvent2(1006, Integer.valueOf(2));
         this.activity.onEvent2(26, DriverStateStore.FarVehicleAlert.FAR_VEHICLE.ordinal());
         this.activity.onEvent2(26, DriverStateStore.FarVehicleAlert.FAR_VEHICLE_BY_BB.ordinal());
      } else if(viewId == R.id.zdebug_state_manager_bb_off) {
         this.activity.onEvent2(24, BlackboxState.HW_TURN_OFF.ordinal());
      } else if(viewId == R.id.zdebug_state_manager_bb_on) {
         this.activity.onEvent2(24, BlackboxState.BLACKBOX_CONNECTED.ordinal());
      } else if(viewId == R.id.zdebug_state_manager_bb_has_guest) {
         this.activity.onEvent2(22, DriverStateStore.GuestState.HAS_GUEST.ordinal());
      } else if(viewId == R.id.zdebug_state_manager_bb_no_guest) {
         this.activity.onEvent2(22, DriverStateStore.GuestState.NO_GUEST.ordinal());
      } else if(viewId == R.id.zdebug_state_manager_bb_going_to_lock) {
         // The lock buttons send plain integers: 1 for going-to-lock, 2 for locked and 0 for
         // unlocked.
         this.activity.onEvent2(1006, Integer.valueOf(1));
      } else if(viewId == R.id.zdebug_state_manager_bb_locked) {
         this.activity.onEvent2(1006, Integer.valueOf(2));
      } else if(viewId == R.id.zdebug_state_manager_bb_unlocked) {
         this.activity.onEvent2(1006, Integer.valueOf(0));
      } else if(viewId == R.id.zdebug_state_manager_far_vehicle) {
         this.activity.onEvent2(26, DriverStateStore.FarVehicleAlert.FAR_VEHICLE.ordinal());
      } else if(viewId == R.id.zdebug_state_manager_far_vehicle_bb) {
         this.activity.onEvent2(26, DriverStateStore.FarVehicleAlert.FAR_VEHICLE_BY_BB.ordinal());
      } else if(viewId == R.id.zdebug_state_manager_none_far_vehicle) {
         this.activity.onEvent2(26, DriverStateStore.FarVehicleAlert.NONE.ordinal());
      }

      // Runs after every click, including one from a view id not matched above.
      this.dismiss();
   }
}
