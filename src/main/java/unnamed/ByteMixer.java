package unnamed;

public class ByteMixer {
    // Mã hóa
    public static byte[] encodeBytes(byte[] dataOriginal, byte[] bytesDeviceId) {
        if (bytesDeviceId == null || bytesDeviceId.length == 0) return null;
        // Đảo thứ tự deviceId lấy từng byte theo thứ tự rồi đảo ngược lại nửa nửa
        byte[] den = unreverseHalves(bytesDeviceId);
        byte[] mang = new byte[den.length];
        for (int i = 0; i < bytesDeviceId.length; i++) {
            if (i % 4 == 0) {
                mang[i] = (byte) (den[i] ^ dataOriginal[2]);
            }
            if (i % 4 == 1) {
                mang[i] = (byte) (den[i] ^ dataOriginal[0]);
            }
            if (i % 4 == 2) {
                mang[i] = (byte) (den[i] ^ dataOriginal[1]);
            }
            if (i % 4 == 3) {
                mang[i] = (byte) (den[i] ^ dataOriginal[3]);
            }
        }
        return mang;
    }

    public static byte[] decodeBytes(byte[] dataEncoded, byte[] bytesDeviceId) {
        byte[] mang = new byte[dataEncoded.length];
        for (int i = 0; i < dataEncoded.length; i++) {
            if (i % 4 == 0) {
                mang[i] = (byte) (dataEncoded[i] ^ bytesDeviceId[2]);
            }
            if (i % 4 == 1) {
                mang[i] = (byte) (dataEncoded[i] ^ bytesDeviceId[0]);
            }
            if (i % 4 == 2) {
                mang[i] = (byte) (dataEncoded[i] ^ bytesDeviceId[1]);
            }
            if (i % 4 == 3) {
                mang[i] = (byte) (dataEncoded[i] ^ bytesDeviceId[3]);
            }
        }
        // Đảo ngược lại nửa nửa
        return reverseHalves(mang);
    }

    public static byte[] decodeBytesWithKeys(byte[] encodedData, byte[] arrayA, byte[] arrayB) {
        if(encodedData == null || encodedData.length == 0) {
            return null;
        }
        byte[] decodedData = new byte[encodedData.length];
        byte[] mangXor = new byte[arrayA.length];
        // Tạo mảng byte cần xor
        for (int i = 0; i < mangXor.length; i++) {
            if (i % 3 == 0) {
                mangXor[i] = (byte) (arrayA[i] ^ arrayB[1]);
            }
            if (i % 3 == 1) {
                mangXor[i] = (byte) (arrayA[i] ^ arrayB[0]);
            }
            if (i % 3 == 2) {
                mangXor[i] = (byte) (arrayA[i] ^ arrayB[3]);
            }
        }
        // Decode
        for (int i = 0; i < encodedData.length; i++) {
            decodedData[i] = (byte) (encodedData[i] ^ mangXor[i % mangXor.length]);
        }
        return reverseHalves(decodedData);
    }

    public static byte[] encodeBytesWithKeys(byte[] dataOriginal, byte[] byteArray2X, byte[] byteArray3Y) {
        // Đảo thứ tự deviceId lấy từng byte theo thứ tự rồi đảo ngược lại nửa nửa
        if (byteArray2X == null || byteArray2X.length == 0) return byteArray2X;
        byte[] den = unreverseHalves(byteArray2X);
        byte[] mang = new byte[den.length];
        byte[] mangXor = new byte[byteArray3Y.length];
        // Tạo mảng xor
        for (int i = 0; i < mangXor.length; i++) {
            if (i % 3 == 0) {
                mangXor[i] = (byte) (byteArray3Y[i] ^ dataOriginal[1]);
            }
            if (i % 3 == 1) {
                mangXor[i] = (byte) (byteArray3Y[i] ^ dataOriginal[0]);
            }
            if (i % 3 == 2) {
                mangXor[i] = (byte) (byteArray3Y[i] ^ dataOriginal[3]);
            }
        }
        // Xor
        for (int i = 0; i < byteArray2X.length; i++) {
            mang[i] = (byte) ((den[i] ^ mangXor[i % mangXor.length]));
        }
        return mang;
    }

    // Đảo ngược thứ tự từng nửa của mảng byte
    private static byte[] reverseHalves(byte[] originalArray) {
        if (originalArray.length == 1) return originalArray;
        int length = originalArray.length;
        byte[] reversedArray = new byte[length];

        // Đảo ngược nửa đầu của mảng
        int i = 0;
        while (i < length / 2) {
            reversedArray[i] = originalArray[length / 2 - i - 1];
            i++;
        }

        // Đảo ngược nửa sau của mảng
        i = length / 2;
        while (i < length) {
            reversedArray[i] = originalArray[length - (i - (length / 2) + 1)];
            i++;
        }
        return reversedArray;
    }

    // Đảo ngược lại thứ tự từng nửa của mảng byte
    private static byte[] unreverseHalves(byte[] originalArray) {
        if (originalArray.length == 1) return originalArray;
        int length = originalArray.length;
        byte[] unreversedArray = new byte[length];

        // Đảo ngược lại nửa đầu của mảng
        int i = length / 2 - 1;
        while (i >= 0) {
            unreversedArray[i] = originalArray[length / 2 - i - 1];
            i--;
        }

        // Đảo ngược lại nửa sau của mảng
        i = length - 1;
        while (i >= length / 2) {
            unreversedArray[i] = originalArray[length - 1 - i + length / 2];
            i--;
        }
        return unreversedArray;
    }
}
