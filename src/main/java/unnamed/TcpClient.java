/*
 * Runs a single background thread that, about every 200 ms, takes one queued packet from the
 * active TcpManager, sends it and reports the outcome to the Connection listener, then reads
 * whatever bytes are available and passes them to that listener. connect reads the saved server
 * address, registers a new TcpManager and starts the thread. stopRunning and disconnect clear the
 * running flag and interrupt the thread. When the loop ends, the thread resets the close listener,
 * disconnects the listener if closeOnStop is set, and clears the singleton so that getInstance
 * builds a new thread, because a Thread cannot be started twice.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.net.NetworkInfo;

import java.io.IOException;

public class TcpClient extends Thread {

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object; run sets it
	 * back to null when it finishes.
	 */
	private static volatile TcpClient instance;
	private static final String successLogPrefix = "Gửi thành công: #";
	private static final String failureLogPrefix = "Gửi không thành công: #";
	/**
	 * Volatile because other threads clear it through stopRunning while the loop thread reads it.
	 */
	private volatile boolean running = false;
	private Connection messageListener;
	private CloseListener closeListener;
	/**
	 * Decides whether the end of run calls messageListener.disconnect().
	 */
	private boolean closeOnStop = true;

	public static TcpClient getInstance() {
		if (instance == null) {
			synchronized (TcpClient.class) {
				if (instance == null) {
					instance = new TcpClient();
				}
			}
		}
		return instance;
	}

	private TcpClient() {
	}

	/**
	 * Kết nối tcp
	 */
	public synchronized boolean connect(Connection listener) {
		// Fails fast when no server address is saved, and records the address on ConnectionManager
		// before connecting.
		ServerAddress address = AppPreferences.getServerConfig();
		if (address == null) {
			throw new IllegalArgumentException("Chưa config địa chỉ ip");
		}
		ConnectionManager.getInstance().connectionInfo = address;
		return connectTo(address.getHost(), address.getPort(), listener);
	}

	/**
	 * Đóng kết nối
	 */
	public void disconnect() {
		// Keeps closeOnStop true, so the ending loop also disconnects the listener; the socket is
		// closed at once.
		setCloseOnStop(true);
	}

	public void stopRunning() {
		this.running = false;
		closeListener = null;
		// Interrupting a thread that was never started is skipped; otherwise the interrupt breaks
		// the 200 ms sleep and ends the loop.
		if (getState() != State.NEW) {
			try {
				interrupt();
			} catch (SecurityException e) {
			}
		}
	}

	@Override
	public void run() {
		running = true;
		TcpPacket message = null;
		try {
			while (running) {
				try {
					try {
						message = null;
						TcpManager manager = ConnectionManager.getManager();
						message = manager.takeMessage();
						if (message != null) {
							// Packets flagged for resend are not sent again; they are reported as
							// a DISCONNECTED state instead.
							if (message.resend) {
								notifySendFailed(message);
								continue;
							}
							Exception sendException = manager.sendMessage(message);
							LogUtils.logTCPMessage(message);
							if (sendException != null) {
								messageListener.handleMessage2(TcpPacket.SendResult.SENT_FAIL.ordinal(), message);
								// Both thrown cases land in the catch below, which logs and calls
								// notifySendFailed, and the loop keeps going; other send errors
								// are only logged.
								if (sendException instanceof IOException) {
									throw sendException;
								} else {
									LogUtils.logDebug(failureLogPrefix.replace("#", message.messageType.name()));
								}
							} else if (!messageListener.isConnected()) {
								messageListener.handleMessage2(TcpPacket.SendResult.SENT_FAIL.ordinal(), message);
								throw new NetworkErrorException("Gửi thành công message khi thiết bị có dấu hiệu mất kết nối: " + message.messageType);
							} else {
								messageListener.handleMessage2(TcpPacket.SendResult.SENT_SUCCESS.ordinal(), message);
							}
						} else {
							// The close listener ticks only on passes where the queue had no
							// packet.
							if (closeListener != null) {
								closeListener.tick();
							}
						}
						// Cleared so that a failure while reading passes null, not the packet just
						// handled, to notifySendFailed.
						message = null;
						if (manager.getAvailable() > 0) {
							byte[] responseBytes = new byte[manager.getAvailable()];
							// Reads one chunk sized to the bytes currently available; -1 means the
							// stream has ended.
							if (manager.in.read(responseBytes) != -1) {
								// Nhận dữ liệu
								dispatchData(responseBytes);
							} else {
								logMessage("Lỗi không đọc được dữ liệu nhận về từ server:");
							}
						}
					} catch (IllegalArgumentException e) {
						logMessage("Không đóng gói được message:");
					} catch (Exception e) {
						logMessage("Lỗi khi gửi và nhận từ server: TCP ID: " + e.getMessage());
						notifySendFailed(message);
					}
					Thread.sleep(200);
				} catch (InterruptedException e) {
					break;
				} catch (Exception e3) {
					logMessage("TCP Client: Lỗi xảy ra", e3);
					break;
				}
			}
		} finally {
			running = false;
		}
		// Local copy, because stopRunning may null the field from another thread.
		CloseListener cl = closeListener;
		if (cl != null)
			cl.reset();
		if (messageListener != null && closeOnStop) {
			messageListener.disconnect();
		}
		messageListener = null;
		instance = null;
	}

	@Override
	public synchronized void start() {
		// A listener must be set first, as startWithListeners does.
		if (messageListener == null) {
			throw new IllegalArgumentException("OnMessageReceived null");
		}
		super.setPriority(MAX_PRIORITY);
		super.start();
	}

	public boolean isConnected() {
		// running turns true only inside run, so right after start this can briefly return false.
		return running && getState() != State.NEW;
	}

	/**
	 * Kết nối rồi bắt đầu lắng nghe
	 */
	private synchronized boolean connectTo(String ip, int port, Connection listener) {
		// The new manager becomes the active one before connecting and stays registered even if
		// the connect fails.
		TcpManager manager = new TcpManager(null);
		ConnectionManager.setActiveConnection(manager);
		if (!manager.connect(ip, port)) {
			return false;
		}
		this.messageListener = listener;
		try {
			super.setPriority(Thread.MAX_PRIORITY);
			// A second start on the same thread throws; the connection is then closed and false is
			// returned.
			super.start();
		} catch (Exception e) {
			ConnectionManager.getManager().closeConnection();
			return false;
		}
		return true;
	}

	/**
	 * @param messageListener
	 *          the messageListener to set
	 */
	public void setMessageListener(Connection messageListener) {
		this.messageListener = messageListener;
	}

	public synchronized void startWithListeners(Connection listener, CloseListener closeListener) {
		this.messageListener = listener;
		this.closeListener = closeListener;
		this.start();
	}

	/**
	 * @param closeOnStop
	 *          the closeOnStop to set
	 */
	public void setCloseOnStop(boolean closeOnStop) {
		// Unlike keepCloseOnStop, this also stops the loop and closes the active connection.
		this.closeOnStop = closeOnStop;
		stopRunning();
		ConnectionManager.getManager().closeConnection();
	}

	/** Sets only whether the loop's end calls the connection's disconnect; the loop keeps running. */
	public void keepCloseOnStop(boolean closeOnStop) {
		this.closeOnStop = closeOnStop;
	}

	private synchronized void dispatchData(byte[] responseBytes) {
		try {
			// Errors thrown by the listener are logged, not passed on, so the read loop continues.
			if (responseBytes == null || responseBytes.length == 0) {
				logMessage("onProgressUpdate: dữ liệu trả về null");
				return;
			}
			this.messageListener.send(responseBytes);
		} catch (Exception e) {
			logMessage("onProgressUpdate:", e);
		}
	}

	private synchronized void notifySendFailed(final TcpPacket message) {
		// message may be null when the failure happened outside a send.
		this.messageListener.onStateChanged(NetworkInfo.State.DISCONNECTED, message);
	}

	/**
	 * Prefixes the text with [thread state-thread id]; only the first exception passed is logged
	 * with the message.
	 */
	private void logMessage(String msg, Exception... errors) {
		StringBuilder formatedMsg = MiscUtil.newBuilder("[");
		formatedMsg.append(getState());
		formatedMsg.append("-");
		formatedMsg.append(getId());
		formatedMsg.append("]");
		formatedMsg.append(msg);
		if (errors != null && errors.length > 0) {
			LogUtils.logDebugError(TcpClient.class, formatedMsg.toString(), errors[0]);
		} else {
			LogUtils.logTagged(TcpClient.class, formatedMsg.toString());
		}
	}

}
