/*
 * Holds a fixed table of symbol versions and finds the entry that matches a given pair of
 * dimensions. Each version has horizontal and vertical dimensions, a quiet-zone width and height,
 * and an error-correction block layout. The total codeword count is computed once in the
 * constructor from the blocks, so getTotalCodewords only returns a field. The table is built when
 * the class initialises and is searched by getVersionForDimensions; only this class can create
 * versions.
 */
package unnamed;

public final class QrVersion {

	/**
	 * Built once when the class initialises and shared by every lookup.
	 */
	private static final QrVersion[] VERSIONS = buildVersions();
	private final int totalCodewords;
	private final int versionNumber;
	private final int dimensionHorizontal;
	private final int dimensionVertical;
	private final int quietZoneWidth;


	private final int quietZoneHeight;
	private final EcBlocks ecBlocks;


	private QrVersion(int versionNumber,
					  int dimensionHorizontal, int dimensionVertical,
					  int quietZoneWidth, int quietZoneHeight,
					  EcBlocks ecBlocks) {
		this.versionNumber = versionNumber;
		this.dimensionHorizontal = dimensionHorizontal;
		this.dimensionVertical = dimensionVertical;
		this.quietZoneWidth = quietZoneWidth;
		this.quietZoneHeight = quietZoneHeight;
		this.ecBlocks =ecBlocks;

		// Each block group adds its count times the sum of its data codewords and the shared EC
		// codewords per block. Version 1 gives 1*(3+5) = 8. Version 24 gives 8*(156+62) +
		// 2*(155+62) = 1744 + 434 = 2178.
		int total = 0;
		int ecCodewards = ecBlocks.getEcCodewordsPerBlock();
		EcBlock[] ecbArray = ecBlocks.getBlocks();
		for (EcBlock ecBlock : ecbArray) {
			total += ecBlock.getCount() * (ecBlock.getDataCodewords() + ecCodewards);
		}
		this.totalCodewords = total;
	}

	/**
	 * Versions 1 to 24 are square and 25 to 30 are rectangular. Every dimension is even and no two
	 * entries share a dimension pair, so a lookup matches at most one version. Only version 24 has
	 * two block groups.
	 */
	private static QrVersion[] buildVersions() {
		return new QrVersion[]{
			new QrVersion(1, 10, 10,  8,  8, new EcBlocks(5,  new EcBlock(1,   3))),
			new QrVersion(2, 12, 12, 10, 10, new EcBlocks(7,  new EcBlock(1,   5))),
			new QrVersion(3, 14, 14, 12, 12, new EcBlocks(10, new EcBlock(1,   8))),
			new QrVersion(4, 16, 16, 14, 14, new EcBlocks(12, new EcBlock(1,  12))),
			new QrVersion(5, 18, 18, 16, 16, new EcBlocks(14, new EcBlock(1,  18))),
			new QrVersion(6, 20, 20, 18, 18, new EcBlocks(18, new EcBlock(1,  22))),
			new QrVersion(7, 22, 22, 20, 20, new EcBlocks(20, new EcBlock(1,  30))),
			new QrVersion(8, 24, 24, 22, 22, new EcBlocks(24, new EcBlock(1,  36))),
			new QrVersion(9, 26, 26, 24, 24, new EcBlocks(28, new EcBlock(1,  44))),
			new QrVersion(10, 32, 32, 14, 14, new EcBlocks(36, new EcBlock(1,  62))),
			new QrVersion(11, 36, 36, 16, 16, new EcBlocks(42, new EcBlock(1,  86))),
			new QrVersion(12, 40, 40, 18, 18, new EcBlocks(48, new EcBlock(1, 114))),
			new QrVersion(13, 44, 44, 20, 20, new EcBlocks(56, new EcBlock(1, 144))),
			new QrVersion(14, 48, 48, 22, 22, new EcBlocks(68, new EcBlock(1, 174))),
			new QrVersion(15, 52, 52, 24, 24, new EcBlocks(42, new EcBlock(2, 102))),
			new QrVersion(16, 64, 64, 14, 14, new EcBlocks(56, new EcBlock(2, 140))),
			new QrVersion(17, 72, 72, 16, 16, new EcBlocks(36, new EcBlock(4, 92))),
			new QrVersion(18, 80, 80, 18, 18, new EcBlocks(48, new EcBlock(4, 114))),
			new QrVersion(19, 88, 88, 20, 20, new EcBlocks(56, new EcBlock(4, 144))),
			new QrVersion(20, 96, 96, 22, 22, new EcBlocks(68, new EcBlock(4, 174))),
			new QrVersion(21, 104, 104, 24, 24, new EcBlocks(56, new EcBlock(6, 136))),
			new QrVersion(22, 120, 120, 18, 18, new EcBlocks(68, new EcBlock(6, 175))),
			new QrVersion(23, 132, 132, 20, 20, new EcBlocks(62, new EcBlock(8, 163))),
			new QrVersion(24, 144, 144, 22, 22, new EcBlocks(62, new EcBlock(8, 156), new EcBlock(2, 155))),
			new QrVersion(25, 8, 18, 6, 16, new EcBlocks(7, new EcBlock(1, 5))),
			new QrVersion(26, 8, 32, 6, 14, new EcBlocks(11, new EcBlock(1, 10))),
			new QrVersion(27, 12, 26, 10, 24, new EcBlocks(14, new EcBlock(1, 16))),
			new QrVersion(28, 12, 36, 10, 16, new EcBlocks(18, new EcBlock(1, 22))),
			new QrVersion(29, 16, 36, 14, 16, new EcBlocks(24, new EcBlock(1, 32))),
			new QrVersion(30, 16, 48, 14, 22, new EcBlocks(28, new EcBlock(1, 49))),
		};
	}

	public int getQuietZoneHeight() {
		return quietZoneHeight;
	}

	public int getQuietZoneWidth() {
		return quietZoneWidth;
	}

	EcBlocks getEcBlocks() {
		return ecBlocks;
	}

	public int getDimensionVertical() {
		return dimensionVertical;
	}

	public int getDimensionHorizontal() {
		return dimensionHorizontal;
	}

	public int getTotalCodewords() {
		return totalCodewords;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	@Override
	public String toString() {
		return String.valueOf(versionNumber);
	}

	/**
	 * Looks up the version with exactly the given dimensions; odd or unknown
	 * dimensions throw.
	 */
	public static QrVersion getVersionForDimensions(int dimensionHorizontal, int dimensionVertical) {
		try {
			// Testing the low bit rejects odd sizes before the scan; 11 by 11 throws at once,
			// while 12 by 12 goes on to return version 2.
			if ((dimensionHorizontal & 0x01) != 0 || (dimensionVertical & 0x01) != 0) {
				throw com.google.zxing.h.a();
			} else {
				// A linear scan in which both dimensions must match. So 12 by 26 finds version 27
				// rather than version 2, and an even size not in the table, such as 28 by 28,
				// falls through to the throw.
				for (QrVersion version : VERSIONS) {
					if(version.dimensionHorizontal == dimensionHorizontal && version.dimensionVertical == dimensionVertical) return version;
				}
				throw com.google.zxing.h.a();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * A version's EC layout: one count of EC codewords that applies to every block, plus one or
	 * two groups of blocks that differ only in how many data codewords each block has.
	 */
	static final class EcBlocks {
		private final int ecCodewordsPerBlock;
		private final EcBlock[] blocks;

		EcBlock[] getBlocks() {
			return blocks;
		}

		int getEcCodewordsPerBlock() {
			return ecCodewordsPerBlock;
		}

		private EcBlocks(int ecCodewordsPerBlock, EcBlock ecBlocks) {
			this.ecCodewordsPerBlock = ecCodewordsPerBlock;
			this.blocks = new EcBlock[]{ecBlocks};
		}

		private EcBlocks(int ecCodewordsPerBlock, EcBlock ecBlock1, EcBlock ecBlock2) {
			this.ecCodewordsPerBlock = ecCodewordsPerBlock;
			this.blocks = new EcBlock[]{ecBlock1, ecBlock2};
		}
	}

	/**
	 * A number of blocks and the data codewords in each of them.
	 */
	static final class EcBlock {
		private final int count;
		private final int dataCodewords;

		private EcBlock(int count, int dataCodewords) {
			this.count = count;
			this.dataCodewords = dataCodewords;
		}

		int getCount() {
			return count;
		}

		int getDataCodewords() {
			return dataCodewords;
		}
	}

}
