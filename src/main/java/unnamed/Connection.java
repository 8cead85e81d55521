package unnamed;

import android.net.NetworkInfo;

/**
 * Link that reports network state changes and handles numbered messages.
 */
public interface Connection {
  void onStateChanged(NetworkInfo.State state, Packet2 headers);
  boolean handleMessage2(int message, Packet2 packet2);
  void disconnect();
  <T> void send(byte[] data);
  boolean isConnected();
}
