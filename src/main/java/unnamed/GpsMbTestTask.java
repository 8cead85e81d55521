/*
 * Replays a logged route one entry per run: each run removes the head of the shared points list,
 * turns it into a fix stamped with the current time, and hands it to the activity's location
 * tracker. The task then reposts itself on the given handler, so it must be posted once to start
 * and keeps running until the list is empty.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;

/**
 * GPS_MB replay: feeds the logged positions one per run to the app's location tracker as mobile
 * fixes, waiting the gap between their timestamps, until the list is empty.
 */
class GpsMbTestTask implements Runnable {
    final LogFileFragment.LoadFileTask owner;
    final ArrayList<LogEntry> points;
    final Handler handler;

    GpsMbTestTask(LogFileFragment.LoadFileTask owner, ArrayList<LogEntry> points, Handler handler) {
        this.owner = owner;
        this.points = points;
        this.handler = handler;
    }

    @Override
    public void run() {
        // An empty list ends the chain: a toast is shown and nothing is reposted.
        if (points.isEmpty()) {
            Toaster.show(owner.fragment.activity, "kết thúc chạy test vị trí MB");
            return;
        }
        // Used when no later entry follows, e.g. when the next timestamp is equal or earlier;
        // entries at 10000 and 12500 ms give 2500 ms instead.
        long delay = 1000L;
        LogEntry entry = points.remove(0);
        Location location = new Location(TerminalType.MOBILE.name());
        location.setLatitude(entry.location.latitude);
        location.setLongitude(entry.location.longitude);
        location.setSpeed(entry.speed);
        location.setBearing(entry.direction);
        location.setAccuracy(entry.accuracy);
        // The fix gets the current clock, not the logged time, which only sets the spacing between
        // runs.
        location.setTime(System.currentTimeMillis());
        owner.fragment.activity.getLocationTracker().onLocationChanged(location);
        if (!points.isEmpty() && points.get(0).timeMillis > entry.timeMillis) {
            delay = points.get(0).timeMillis - entry.timeMillis;
        }
        // Records the logged time of the entry just fed on the owning fragment.
        owner.fragment.startTimeMillis = entry.timeMillis;
        handler.postDelayed(this, delay);
    }
}
