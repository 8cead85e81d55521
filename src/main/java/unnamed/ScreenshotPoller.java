/*
 * Self-rescheduling task that reads the current screen's controller id on each tick. It
 * screenshots each trip state once into targetDir and records captured ids in results. It re-posts
 * itself every intervalMs until maxTicks is passed, a save fails, or the payment state is
 * captured. Each stop clears every pending callback on the handler and shows a toast.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.peltafen.sdriver.main.common.TripStatus;

import java.io.File;

class ScreenshotPoller implements Runnable {
    final DebugFragment outer;
    final int maxTicks;
    final Handler handler;
    final int intervalMs;
    final ArrayMap results;
    final File targetDir;
    private final int requiredStreak;
    private int ticks;
    private int streak;
    private int shotCount;

    ScreenshotPoller(DebugFragment owner, int maxTicks, Handler handler,
                            int intervalMs, ArrayMap results, File targetDir) {
        this.outer = owner;
        this.maxTicks = maxTicks;
        this.handler = handler;
        this.intervalMs = intervalMs;
        this.results = results;
        this.targetDir = targetDir;

        // requiredStreak is the number of ticks on not-yet-captured states that must pass before a
        // shot. shotCount numbers the shots from 1.
        this.requiredStreak = 2;
        this.ticks = 0;
        this.streak = 0;
        this.shotCount = 1;
    }

    @Override
    public void run() {
        ticks++;
        if (ticks > maxTicks) {
            handler.removeCallbacksAndMessages(null);
            Toaster.show(outer.mainActivity, "Timeout kết thúc chụp ảnh màn hình, thư mục Download");
            return;
        }

        int p = outer.mainActivity.getCurrentFragment().getControllerId();
        Log.e("TAG", "Controller iddddddddddddddd: " + p);

        // No trip screen yet: wait without touching the streak.
        if (p == TripStatus.NONE.getId()
                || p == TripStatus.OFFLINE.getId()) {
            handler.postDelayed(this, intervalMs);
            return;
        }

        Boolean captured = (Boolean) results.get(p);
        // Ids already captured neither take a shot nor change the streak.
        if (captured == null || !captured.booleanValue()) {
            // The driver-confirm screen is captured on first sight instead of waiting out the
            // streak.
            if (p == TripStatus.WAIT_DRV_CONFIRM.getId()) {
                streak = requiredStreak;
            }

            // The streak is shared by all states and is not reset when the id changes. After a
            // shot, two ticks on uncaptured screens raise it from 0 to 1 to 2, and the third tick
            // takes the picture.
            if (streak >= requiredStreak) {
                if (!outer.saveScreenshot(targetDir, shotCount)) {
                    handler.removeCallbacksAndMessages(null);
                    Toaster.show(outer.mainActivity, "Có lỗi khi chụp ảnh màn hình");
                    return;
                }
                Log.e("TAG", "Chụp màn hình id: " + p);
                results.put(p, true);
                shotCount++;
                streak = 0;
                String label;
                // The label is picked by the state's enum ordinal, 2 to 7; any other ordinal gives
                // an empty label.
                switch (TripStatus.fromId(p).ordinal()) {
                    case 2:
                        label = "Chờ cuốc";
                        break;
                    case 3:
                        label = "Lái xe nhận cuốc";
                        break;
                    case 4:
                        label = "Điều hành nhận cuốc";
                        break;
                    case 5:
                        label = "Đón khách";
                        break;
                    case 6:
                        label = "Chở khách";
                        break;
                    case 7:
                        label = "Thanh toán";
                        break;
                    default:
                        label = "";
                        break;
                }
                Toaster.show(outer.mainActivity, "Chụp xong màn hình: " + label);
                if (p == TripStatus.PAYMENT.getId()) {
                    handler.removeCallbacksAndMessages(null);
                    Toaster.show(outer.mainActivity, "Kết thúc chụp ảnh màn hình, thư mục Download");
                    return;
                }
            } else {
                streak++;
            }
        }

        handler.postDelayed(this, intervalMs);
    }
}
