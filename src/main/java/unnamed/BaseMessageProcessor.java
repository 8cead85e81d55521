/*
 * Frames a byte stream into TcpPacket messages and moves their handling onto the main thread.
 * Incoming bytes arrive through send, which feeds them to the StreamParser base; this class
 * supplies its framing values (a 24-byte header with the total length read from it) and its
 * decoder parsePacket. Each decoded packet is logged and posted as MSG_PROCESS, send results as
 * MSG_UPDATE and disconnects as MSG_FLUSH. handleMessage then runs on the main looper and
 * dispatches them to onMessage, the packet's listener, or onFlush, which subclasses provide.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.WorkerThread;

import com.peltafen.base.base.BaseActivity;

public abstract class BaseMessageProcessor extends StreamParser implements Connection, Handler.Callback {
	public static final int MSG_PROCESS = 0;
	public static final int MSG_UPDATE  = 1;
	public static final int MSG_FLUSH   = 2;

	/**
	 * Bound to the main looper with this object as its callback, so every message posted here
	 * reaches handleMessage on the UI thread, whatever thread sent it.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper(), this);

	public BaseMessageProcessor(BaseActivity activity) {
		// The activity is not kept; only TcpPacket.MARKER goes to the parser.
		super(TcpPacket.MARKER);
	}

	protected abstract void onFlush();

	protected synchronized void processMessage(TcpPacket packet) {
		LogUtils.logTcp(packet);
		postMessage(packet);
	}

	@WorkerThread
	@Override
	public void disconnect() {
		mainHandler.sendEmptyMessage(MSG_FLUSH);
	}

	@WorkerThread
	@Override
	public synchronized <T> void send(final byte[] data) {
		feed(data);
	}

	@WorkerThread
	@Override
	public boolean handleMessage2(int sendType, TcpPacket packet) {
		boolean result = false;
		// A result is reported only for packets that have a listener and are not UPDATE_STATE;
		// sendType travels as arg1 and is turned back into a SendResult by its ordinal in
		// handleMessage.
		if (packet.getListener() != null && packet.messageType != MessageType.UPDATE_STATE) {
			mainHandler.obtainMessage(MSG_UPDATE, sendType, 0, packet).sendToTarget();
			result = true;
		}
		return result;
	}

	@Override
	public int getPacketLength(byte[] buffer) {
		// The packet length is a little-endian int at byte offset 19, so it occupies bytes 19 to
		// 22 of the 24-byte header.
		return ByteUtils.readIntLE(buffer, 19);
	}

	@Override
	public int getHeaderLength() {
		return 24;
	}

	@Override
	public void onInvalidPacket(byte[] content) {
		LogUtils.logBytes(content);
		LogUtils.logDetailed(ConnectionManager.getInstance().connectionInfo);
	}

	abstract public void onMessage(TcpPacket prefix);

	@Override
	public Object parsePacket(byte[] buffer) {
		try {
			TcpPacket message = TcpPacket.fromBytes(buffer);
			processMessage(message);
			return message;
		} catch (Exception ex) {
			// A packet that fails to decode is logged and yields null instead of throwing out of
			// the parser.
			LogUtils.logException("", ex);
			return null;
		}
	}
	
	public void postMessage(TcpPacket packet) {
		mainHandler.obtainMessage(MSG_PROCESS, packet).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		TcpPacket packet;
		if (msg.what == MSG_UPDATE) {
			packet = (TcpPacket) msg.obj;
			TcpPacket.SendResult sendResult = TcpPacket.SendResult.fromOrdinal(msg.arg1);
			packet.getListener().onSendResult(sendResult, packet);
		} else if (msg.what == MSG_PROCESS) {
			onMessage((TcpPacket) msg.obj);
		} else if (msg.what == MSG_FLUSH) {
			onFlush();
		}
		return result;
	}
}
