package unnamed;

import android.app.Activity;

/**
 * A way to pay the fare: cash or a wallet app, as listed by PaymentAppLauncher.
 */
public class WalletInfo {
    /** Ordinal of Type (and of PaymentType); 0 is cash. */
    public int type;
    public String label;
    public int iconRes;
    public String packageName;
    public boolean enabled;
    public int order;
    /** Extras handed to the wallet app. */
    public int amount;
    public String description;
    public String merchantParams;
    /** Ordinal of Channel: how the wallet is opened once the operator confirms the trip's end. */
    public int channel;

    public enum Type { MONEY, MOCA, VIETTEL_PAY }

    /** Same ordinals as Type: what launching each kind does. */
    public enum PaymentType {
        MONEY, MOCA, VIETTEL_PAY;

        public boolean launch(Activity activity, WalletInfo wallet) {
            return this != MONEY && PaymentAppLauncher.launchPaymentApp(activity, wallet);
        }
    }

    public enum Channel {
        NONE, PAYMENT_APP;

        public boolean open(Activity activity, WalletInfo wallet) {
            return this == PAYMENT_APP && PaymentAppLauncher.launchPaymentApp(activity, wallet);
        }
    }
}
