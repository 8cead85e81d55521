/*
 * Packs a list of DataPointKey pairs into a BitArrayRow as 12-bit values, most significant bit
 * first. It writes the second value of the first pair, then the first value and, when present, the
 * second value of each later pair. Only the low 12 bits of each value are written.
 */
package unnamed;

import java.util.List;

final class BitStreamBuilder {

  private BitStreamBuilder() {
  }

  static BitArrayRow buildBitStream(List<DataPointKey> dataPoints) {
    
    // Size example: three pairs whose last second is null give 2*3 - 1 - 1 = 4 values, or 48 bits.
    // The list must be non-empty and its first pair must have a non-null second.
    int dotsPerTwoBlocks = dataPoints.size() << 1;
    int maxNumBits = (dotsPerTwoBlocks - 1);
    if (dataPoints.get(dataPoints.size() - 1).getSecond() == null) {
      maxNumBits--;
    }
    BitArrayRow output = new BitArrayRow(maxNumBits * 12);

    int entry = dataPoints.get(0).getSecond().getValue();

    int index = 0;
    for (int i = 11; i >= 0; --i) {
      if ((entry & (1 << i)) != 0) {
        output.set(index);
      }
      index++;
    }

    for (int i = 1; i < dataPoints.size(); ++i) {
      DataPointKey dataPoint = dataPoints.get(i);
      entry = dataPoint.getFirst().getValue();
      for (int bit = 11; bit >= 0; --bit) {
        if ((entry & (1 << bit)) != 0) {
          output.set(index);
        }
        index++;
      }

      if (dataPoint.getSecond() != null) {
        entry = dataPoint.getSecond().getValue();
        for (int bit = 11; bit >= 0; --bit) {
          if ((entry & (1 << bit)) != 0) {
            output.set(index);
          }
          index++;
        }
      }
    }

    return output;
  }

}
