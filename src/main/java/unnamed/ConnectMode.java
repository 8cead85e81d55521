/*
 * Holds three int mode constants, 0 to 2; the private constructor blocks instances.
 */
package unnamed;

public final class ConnectMode {
  public static final int MODE_A = 0;
  public static final int MODE_B = 1;
  public static final int MODE_C = 2;

  private ConnectMode() {
  }
}
