/*
 * Typed message whose type is always BLACKBOX_RESET and carries no data.
 */
package unnamed;

public class BlackboxResetCommand implements Typed {
  @Override
  public BlackBoxMessageType getType() {
    return BlackBoxMessageType.BLACKBOX_RESET;
  }
}
