/*
 * A Runnable that plays a ringtone with vibration for the given seconds, counts the ring on the
 * screen and then posts itself again on screen.ringHandler. It keeps repeating until it is removed
 * from that handler.
 */
package unnamed;

class RepeatingAlarm implements Runnable {
  final TripScreen screen;
  final int seconds;
  final long[] timestamps;

  RepeatingAlarm(TripScreen tripScreen, int seconds, long[] timestamps) {
    this.screen = tripScreen;
    this.seconds = seconds;
    this.timestamps = timestamps;
  }

  @Override
  public void run() {
    RingtonePlayer.startVibrationWithRingtone(screen.context, seconds, timestamps, R.raw.staxi_ringtone);
    // ringCount is kept on the screen; with seconds = 10, the count rises and the ring restarts
    // every 13 s.
    screen.ringCount++;
    screen.ringCountView.setText(String.valueOf(screen.ringCount));
    // Repeat the alarm after the ring duration plus a 3 second pause
    screen.ringHandler.postDelayed(this, 1000*(seconds +3));
  }
}
