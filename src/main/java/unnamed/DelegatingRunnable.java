/*
 * Holds a charging receiver and a flag; run() passes that flag to setCharging on the receiver's
 * outer object.
 */
package unnamed;

class DelegatingRunnable implements Runnable {
    final BatteryMonitor.ChargingReceiver target;
    final boolean enabled;

    DelegatingRunnable(BatteryMonitor.ChargingReceiver target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        target.outer.setCharging(enabled);
    }
}
