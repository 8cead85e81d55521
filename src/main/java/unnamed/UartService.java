/*
 * Supplies the UUIDs and the write path for a BLE UART link on top of BlackboxBleService.
 * sendBytes looks up the service by getCharacteristicUuid(), which returns UART_SERVICE_UUID. It
 * then takes that service's RX characteristic and writes the bytes to it. isServiceCharacteristic
 * matches incoming characteristics against the TX UUID, and getChunkSize reports 200.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import java.util.UUID;

@SuppressLint("NewApi")
public class UartService extends BlackboxBleService {
	public static final UUID CLIENT_CONFIG_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final UUID UART_SERVICE_UUID = UUID
			.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

	// UART RX Characteristic UUID
	public static final UUID UART_RX_UUID = UUID
			.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

	// UART TX Characteristic UUID
	public static final UUID UART_TX_UUID = UUID
			.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

	public UartService(Service service, Intent intent) {
		super(service, intent);
	}

	@Override
	public UUID getServiceUuid() {
		return UART_TX_UUID;
	}

	@Override
	public UUID getDescriptorUuid() {
		return CLIENT_CONFIG_UUID;
	}

	@Override
	public UUID getCharacteristicUuid() {
		return UART_SERVICE_UUID;
	}

	@Override
	public boolean sendBytes(BluetoothGatt gatt, byte[] bytes) throws FormulaException {

		// The service is read from the gatt argument, but the write below goes through the
		// bluetoothGatt field, so both must refer to the same connection.
		BluetoothGattService RxService = gatt.getService(getCharacteristicUuid());
		if (RxService == null) {
			LogUtils.logDebug("writeRXCharacteristic: Service not available: "
					+ getCharacteristicUuid());
			// If the service is missing, failure code 2048 is passed to handleConnectFail and
			// false is returned without writing.
			handleConnectFail(2048);
			return false;
		}
		BluetoothGattCharacteristic rxGattCharacteristic = RxService
				.getCharacteristic(UART_RX_UUID);
		if (rxGattCharacteristic == null) {
			LogUtils.logDebug("writeRXCharacteristic: chưa khởi tạo rxGattCharacteristic: "
					+ rxGattCharacteristic + ";mBluetoothGatt = " + bluetoothGatt);
			// If the RX characteristic is missing, the connection is reset instead, and false is
			// also returned.
			resetConnection(bluetoothGatt);
			return false;
		}
		rxGattCharacteristic.setValue(bytes);
		// When writeCharacteristic returns false, the write is not queued, and that failure is
		// thrown as FormulaException rather than returned as false.
		boolean status = bluetoothGatt.writeCharacteristic(rxGattCharacteristic);
		if (!status) {
			throw new FormulaException("Lỗi không gửi được bản tin");
        }
		return true;

	}

	@Override
	public boolean isServiceCharacteristic(BluetoothGattCharacteristic characteristic) {
		// A characteristic matches only when its UUID equals UART_TX_UUID; any other
		// characteristic of the same service does not.
		return UART_TX_UUID.equals(characteristic.getUuid());
	}

	@Override
	public int getChunkSize() {
		return 200;
	}

}
