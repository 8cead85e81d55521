/*
 * Contract for a connection: network-state and message callbacks, sending bytes, disconnecting and
 * a connected check.
 */
package unnamed;

import android.net.NetworkInfo;

public interface Connection {
  void onStateChanged(NetworkInfo.State state, TcpPacket headers);
  boolean handleMessage2(int message, TcpPacket packet2);
  void disconnect();
  <T> void send(byte[] data);
  boolean isConnected();
}
