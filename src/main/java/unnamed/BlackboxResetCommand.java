package unnamed;

/**
 * Carries no payload; its type alone identifies a blackbox reset.
 */
public class BlackboxResetCommand implements Typed {
  @Override
  public MessageType2 getType() {
    return MessageType2.BLACKBOX_RESET;
  }
}
