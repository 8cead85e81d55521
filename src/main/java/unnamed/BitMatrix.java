/*
 * Holds a grid of byte cells stored row by row, so every access indexes bits[y][x]. Cells are read
 * and written by coordinate or filled in bulk. In the printed text 0 and 1 show as digits and any
 * other value as blank space.
 */
package unnamed;

import java.util.Arrays;

public final class BitMatrix {

  private final byte[][] bits;
  private final int width;
  private final int height;

  public BitMatrix(int width, int height) {
    this.bits = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public byte get(int x, int y) {
    return this.bits[y][x];
  }

  public int getHeight() {
    return this.height;
  }

  public int getWidth() {
    return this.width;
  }

  public String toString() {
    int width = this.width;
    int height = this.height;
    StringBuilder result = new StringBuilder(width * 2 * height + 2);

    for (byte[] row : this.bits) {
      for (int k = 0; k < width; ++k) {
        switch (row[k]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
        }
      }

      result.append('\n');
    }

    return result.toString();
  }

  /**
   * Returns the live backing array, so writes through it change the matrix.
   */
  public byte[][] getBits() {
    return this.bits;
  }

  public void set(int x, int y, byte value) {
    this.bits[y][x] = value;
  }

  public void set(int x, int y, int value) {
    // The int is narrowed to a byte, so 257 is stored as 1.
    this.bits[y][x] = (byte)value;
  }

  public void set(int x, int y, boolean value) {
    byte[] row = this.bits[y];
    byte cell;
    if (value) {
      cell = 1;
    } else {
      cell = 0;
    }

    row[x] = cell;
  }

  public void fill(byte value) {
    for (byte[] ints : this.bits) {
      Arrays.fill(ints, value);
    }

  }
}
