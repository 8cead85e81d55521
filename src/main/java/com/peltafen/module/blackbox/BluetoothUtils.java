/*
 * Static Bluetooth helpers that call BluetoothDevice and BluetoothGatt methods by name through
 * reflection, logging failures instead of throwing them, plus a two-bit mask helper.
 */
package com.peltafen.module.blackbox;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.lang.reflect.Method;

public final class BluetoothUtils {

  public static void pairDevice(BluetoothDevice device) {
    try {
      Method pair = BluetoothDevice.class.getMethod("createBond");
      pair.invoke(device);
    } catch (Exception e) {
      Log.d("pairBluetoothDevice", String.valueOf(e.getMessage()));
    }

  }

  public static void unpairDevice(BluetoothDevice device) {
    try {
      Method unpair = BluetoothDevice.class.getMethod("removeBond");
      unpair.invoke(device);
    } catch (Exception e) {
      Log.d("unpairBluetoothDevice", String.valueOf(e.getMessage()));
    }

  }

  public static boolean refreshGattCache(BluetoothGatt gatt) {
    try {
      Method refresh = gatt.getClass().getMethod("refresh");
      // Returns false if the call throws or reports failure.
      return refresh != null && (Boolean) refresh.invoke(gatt);
    } catch (Exception e) {
      Log.d("refreshDeviceCache", "Lỗi xảy ra khi refresh thiết bị bluetooth BLE");
      return false;
    }
  }

  /**
   * Keeps only the two lowest bits, the same as input & 3: 13 (binary 1101) gives 0*2 + 1 = 1, and
   * 6 (binary 110) gives 1*2 + 0 = 2.
   */
  public static int remapBits(int input) {
    return (input >> 1 & 1) * 2 + (input & 1);
  }
}
