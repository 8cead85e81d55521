package unnamed;

final class InterleavedBlock {

  private final int numDataCodewords;
  private final byte[] codewords;

  private InterleavedBlock(int numDataCodewords, byte[] codewords) {
    this.numDataCodewords = numDataCodewords;
    this.codewords = codewords;
  }

  static InterleavedBlock[] getBlocks(byte[] rawCodewords, CodeVersion version, ErrorCorrectionLevel ecLevel) {

    // Input must be exactly the version's total codeword count, checked before any block is
    // filled.
    if (rawCodewords.length != version.getTotalCodewords()) {
      throw new IllegalArgumentException();
    }

    CodeVersion.EcBlocks ecBlocks = version.getEcBlocksForLevel(ecLevel);

    CodeVersion.EcBlock[] ecBlockArray = ecBlocks.getBlocks();
    // First count the total number of data blocks
    int totalBlocks = 0;
    for (CodeVersion.EcBlock ecBlock : ecBlockArray) {
      totalBlocks += ecBlock.getCount();
    }

    // Now establish DataBlocks of the appropriate size and number of data codewords
    InterleavedBlock[] result = new InterleavedBlock[totalBlocks];
    int numResultBlocks = 0;
    for (CodeVersion.EcBlock ecBlock : ecBlockArray) {
      for (int i = 0; i < ecBlock.getCount(); i++) {
        int numDataCodewords = ecBlock.getDataCodewords();
        int numBlockCodewords = ecBlocks.getEcCodewordsPerBlock() + numDataCodewords;
        result[numResultBlocks++] = new InterleavedBlock(numDataCodewords, new byte[numBlockCodewords]);
      }
    }

    // All blocks have the same amount of data, except that the last n
    // (where n may be 0) have 1 more byte. Figure out where these start.
    int shorterBlocksTotalCodewords = result[0].codewords.length;
    // Scans back from the end to the last block the size of block 0; longer blocks start after it.
    // Sizes 15,15,16,16 stop at index 1, giving 2. If all sizes are equal, the result is
    // result.length and there are no longer blocks.
    int longerBlocksStartAt = result.length - 1;
    while (longerBlocksStartAt >= 0) {
      int numCodewords = result[longerBlocksStartAt].codewords.length;
      if (numCodewords == shorterBlocksTotalCodewords) {
        break;
      }
      longerBlocksStartAt--;
    }
    longerBlocksStartAt++;

    int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.getEcCodewordsPerBlock();
    int rawCodewordsOffset = 0;
    // step 1: fill out as many data bytes as all blocks have
    for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        result[j].codewords[i] = rawCodewords[rawCodewordsOffset++];
      }
    }

    // The last elements of result may be 1 element longer
    // step 2: fill out the last data byte of the longer blocks
    for (int j = longerBlocksStartAt; j < numResultBlocks; j++) {
      result[j].codewords[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset++];
    }

    // step 3: fill out the EC data in the blocks
    int max = result[0].codewords.length;
    // max is the shorter block length, so i covers its EC codewords; longer blocks reach their
    // last index through i + 1.
    for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        // Longer blocks carry one extra data byte, so their EC bytes sit one position further
        // along.
        int iOffset = j < longerBlocksStartAt ? i : i + 1;
        result[j].codewords[iOffset] = rawCodewords[rawCodewordsOffset++];
      }
    }

    return result;
  }

  int getNumDataCodewords() {
    return numDataCodewords;
  }

  byte[] getCodewords() {
    return codewords;
  }

}
