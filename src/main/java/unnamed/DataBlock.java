package unnamed;

/**
 * <p>Encapsulates a block of data within a barcode symbol. A symbol may split its data into
 * multiple blocks, each of which is a unit of data and error-correction codewords. Each
 * is represented by an instance of this class.</p>
 *
 */
final class DataBlock {

  private final int numDataCodewords;
  private final byte[] codewords;

  private DataBlock(int numDataCodewords, byte[] codewords) {
    this.numDataCodewords = numDataCodewords;
    this.codewords = codewords;
  }

  /**
   * <p>When multiple data blocks are used, they are actually interleaved.
   * That is, the first byte of data block 1 to n is written, then the second bytes, and so on. This
   * method will separate the data into original blocks.</p>
   *
   * @param rawCodewords bytes as read directly from the symbol
   * @param version version of the symbol
   * @return DataBlocks containing original bytes, "de-interleaved" from representation in the
   *         symbol
   */
  static DataBlock[] getDataBlocks(byte[] rawCodewords,
                                   QrVersion version) {

    // Figure out the number and size of data blocks used by this version
    QrVersion.EcBlocks ecBlocks = version.getEcBlocks();

    // First count the total number of data blocks
    int totalBlocks = 0;
    QrVersion.EcBlock[] ecBlockArray = ecBlocks.getBlocks();
    for (QrVersion.EcBlock ecBlock : ecBlockArray) {
      totalBlocks += ecBlock.getCount();
    }

    // Now establish DataBlocks of the appropriate size and number of data codewords
    DataBlock[] result = new DataBlock[totalBlocks];
    int numResultBlocks = 0;
    for (QrVersion.EcBlock ecBlock : ecBlockArray) {
      for (int i = 0; i < ecBlock.getCount(); i++) {
        int numDataCodewords = ecBlock.getDataCodewords();
        int numBlockCodewords = ecBlocks.getEcCodewordsPerBlock() + numDataCodewords;
        result[numResultBlocks++] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
      }
    }

    // Every block is created with the same size, so block 0 gives the sizes. Each block holds one
    // data codeword more than the shorter count filled in the first pass.
    int longerBlocksTotalCodewords = result[0].codewords.length;
    int longerBlocksNumDataCodewords = longerBlocksTotalCodewords - ecBlocks.getEcCodewordsPerBlock();
    int shorterBlocksNumDataCodewords = longerBlocksNumDataCodewords - 1;

    // First fill out as many data bytes as all blocks have
    int rawCodewordsOffset = 0;
    // The raw data is interleaved. Example: 2 blocks with 3 data codewords each arrive as A0 B0 A1
    // B1 A2 B2. This pass fills A0..B1, and the next loop fills A2 and B2.
    for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        result[j].codewords[i] = rawCodewords[rawCodewordsOffset++];
      }
    }

    // Version 24 gives the extra data byte only to the first 8 blocks
    boolean specialVersion = version.getVersionNumber() == 24;

    // In all other versions, every block takes a last data byte.
    int numLongerBlocks = specialVersion ? 8 : numResultBlocks;

    // Fill out the last data byte in the longer blocks
    for (int j = 0; j < numLongerBlocks; j++) {
      result[j].codewords[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset++];
    }

    // Now add in error correction blocks
    int max = result[0].codewords.length;
    // EC codewords start right after the last data codeword and are interleaved the same way.
    for (int i = longerBlocksNumDataCodewords; i < max; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        // In version 24 the EC bytes start at block 8 and wrap around. With 10 blocks, j=0 maps to
        // block 8, j=1 to 9 and j=2 to 0. Blocks 8 and up hold one data byte fewer, so they write
        // one slot earlier.
        int jOffset = specialVersion ? (j + 8) % numResultBlocks : j;
        int iOffset = specialVersion && jOffset > 7 ? i - 1 : i;
        result[jOffset].codewords[iOffset] = rawCodewords[rawCodewordsOffset++];
      }
    }

    // Every raw byte must be used exactly once. Leftover bytes mean the input length does not
    // match this layout. Too few bytes already fail earlier, on an array index.
    if (rawCodewordsOffset != rawCodewords.length) {
      throw new IllegalArgumentException();
    }

    return result;
  }

  /** @return the number of data codewords in this data block (excludes error correction codewords) */
  int getNumDataCodewords() {
    return numDataCodewords;
  }

  /** @return the data and error correction codewords for this block.
   *          This includes both data codewords and error correction codewords. */
  byte[] getCodewords() {
    return codewords;
  }

}
