package unnamed;

import com.google.zxing.h;

/**
 * Reads the format information, version information and codewords of a QR Code
 * from a {@link BitMatrix2}.
 */
final class BitMatrixParser2 {

	private final BitMatrix2 bitMatrix;
	private Version cachedVersion;
	private FormatInformation cachedFormatInfo;
	private boolean mirror;

	/**
	 * @param bitMatrix {@link BitMatrix2} to parse
	 * @throws h if dimension is not >= 21 and 1 mod 4
	 */
	BitMatrixParser2(BitMatrix2 bitMatrix) throws h {
		int dimension = bitMatrix.getHeight();
		if (dimension < 21 || (dimension & 0x03) != 1) {
			throw h.a();
		}
		this.bitMatrix = bitMatrix;
	}

	/**
	 * <p>Reads format information from one of its two locations within the QR Code.</p>
	 *
	 * @return format information decoded from the QR Code
	 * @throws h if neither format information location is valid
	 */
	FormatInformation readFormatInfo() throws h {
		if (cachedFormatInfo != null) {
			return cachedFormatInfo;
		}

		// Read top-left format info bits
		int formatInfoBits1 = 0;
		for (int i = 0; i < 6; i++) {
			formatInfoBits1 = accumulateBit(i, 8, formatInfoBits1);
		}
		// .. and skip a bit in the timing pattern ...
		formatInfoBits1 = accumulateBit(7, 8, formatInfoBits1);
		formatInfoBits1 = accumulateBit(8, 8, formatInfoBits1);
		formatInfoBits1 = accumulateBit(8, 7, formatInfoBits1);
		// .. and skip a bit in the timing pattern ...
		for (int j = 5; j >= 0; j--) {
			formatInfoBits1 = accumulateBit(8, j, formatInfoBits1);
		}

		// Read the top-right/bottom-left pattern too
		int dimension = bitMatrix.getHeight();
		int formatInfoBits2 = 0;
		int jMin = dimension - 7;
		for (int j = dimension - 1; j >= jMin; j--) {
			formatInfoBits2 = accumulateBit(8, j, formatInfoBits2);
		}
		for (int i = dimension - 8; i < dimension; i++) {
			formatInfoBits2 = accumulateBit(i, 8, formatInfoBits2);
		}

		cachedFormatInfo = FormatInformation.decodeFormatInformation(formatInfoBits1, formatInfoBits2);
		if (cachedFormatInfo != null) {
			return cachedFormatInfo;
		}
		throw h.a();
	}

	private int accumulateBit(int i, int j, int formatInfoBits1) {
		boolean bit = this.mirror ? this.bitMatrix.get(j, i) : this.bitMatrix.get(i, j);
		int ret = formatInfoBits1 << 1;
		if (bit) {
			ret |= 0x1;
		}
		return ret;
	}

	/**
	 * <p>Reads version information from one of its two locations within the QR Code.</p>
	 *
	 * @return version information decoded from the QR Code
	 * @throws h if both version information locations are invalid
	 */
	Version readVersion() throws h {
		if (cachedVersion != null) {
			return cachedVersion;
		}

		int dimension = bitMatrix.getHeight();

		int provisionalVersion = (dimension - 17) / 4;
		if (provisionalVersion <= 6) {
			return Version.getVersionForNumber(provisionalVersion);
		}

		// Read top-right version info: 3 wide by 6 tall
		int versionBits = 0;
		int ijMin = dimension - 11;
		for (int j = 5; j >= 0; j--) {
			for (int i = dimension - 9; i >= ijMin; i--) {
				versionBits = accumulateBit(i, j, versionBits);
			}
		}

		Version theParsedVersion = Version.decodeVersionInformation(versionBits);
		if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
			cachedVersion = theParsedVersion;
			return cachedVersion;
		}

		// Hmm, failed. Try bottom left: 6 wide by 3 tall
		versionBits = 0;
		for (int i = 5; i >= 0; i--) {
			for (int j = dimension - 9; j >= ijMin; j--) {
				versionBits = accumulateBit(i, j, versionBits);
			}
		}

		theParsedVersion = Version.decodeVersionInformation(versionBits);
		if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
			cachedVersion = theParsedVersion;
			return cachedVersion;
		}
		throw h.a();
	}

	/**
	 * <p>Reads the bits in the {@link BitMatrix2} representing the finder pattern in the
	 * correct order in order to reconstruct the codewords bytes contained within the
	 * QR Code.</p>
	 *
	 * @return bytes encoded within the QR Code
	 * @throws h if the exact number of bytes expected is not read
	 */
	byte[] readCodewords() throws h {

		FormatInformation formatInfo = readFormatInfo();
		Version version = readVersion();

		DataMask dataMask = DataMask.values()[formatInfo.getDataMask()];
		int dimension = bitMatrix.getHeight();
		dataMask.unmaskBitMatrix(bitMatrix, dimension);

		BitMatrix2 functionPattern = version.buildFunctionPattern();

		boolean readingUp = true;
		byte[] result = new byte[version.getTotalCodewords()];
		int resultOffset = 0;
		int currentByte = 0;
		int bitsRead = 0;
		// Read columns in pairs, from right to left
		int readColumn =  dimension - 1;
		while (readColumn > 0) {
			// Skip whole column with vertical alignment pattern;
			// saves time and makes the other code proceed more cleanly
			if (readColumn == 6) {
				readColumn--;
			}
			// Read alternatingly from bottom to top then top to bottom
			for (int j = 0; j < dimension; j++) {
				int y = readingUp ? dimension - 1 - j : j;
				for (int col = 0; col < 2; col++) {
					// Ignore bits covered by the function pattern
					int x = readColumn - col;
					if (!functionPattern.get(x, y)) {
						// Read a bit
						bitsRead++;
						currentByte <<= 1;
						if (bitMatrix.get(x, y)) {
							currentByte |= 1;
						}
						// If we've made a whole byte, save it off
						if (bitsRead == 8) {
							result[resultOffset++] = (byte) currentByte;
							bitsRead = 0;
							currentByte = 0;
						}
					}
				}
			}
			readingUp = !readingUp; // switch directions

			readColumn -= 2;
		}

		if (resultOffset != version.getTotalCodewords()) {
			throw h.a();
		}

		return result;
	}

	/**
	 * Revert the mask removal done while reading the code words. The bit matrix should revert to its original state.
	 */
	void removeDataMask() {
		if (cachedFormatInfo == null) {
			return; // Nothing to do
		}
		DataMask dataMask = DataMask.values()[cachedFormatInfo.getDataMask()];
		int dimension = bitMatrix.getHeight();
		dataMask.unmaskBitMatrix(bitMatrix, dimension);
	}

	/**
	 * Prepare the parser for a mirrored operation.
	 * This flag has effect only on the {@link #readFormatInfo()} and the {@link #readVersion()}. Before proceeding with
	 * {@link #readCodewords()} the {@link #mirror()} method should be called.
	 *
	 * @param mirror Whether to read version and format information mirrored.
	 */
	void setMirror(boolean mirror) {
		this.cachedVersion = null;
		this.cachedFormatInfo = null;
		this.mirror = mirror;
	}

	/** Mirror the bit matrix in order to attempt a second reading. */
	void mirror() {
		for (int x = 0; x < this.bitMatrix.getWidth(); x++) {
			for (int y = x + 1; y < this.bitMatrix.getHeight(); y++) {
				if (this.bitMatrix.get(x, y) != this.bitMatrix.get(y, x)) {
					this.bitMatrix.flip(y, x);
					this.bitMatrix.flip(x, y);
				}
			}
		}
	}

}
