package unnamed;

/**
 * Told by TcpClient's loop: tick on each pass with nothing to send (about every 200 ms), reset once
 * the loop has ended.
 */
public interface CloseListener {
    void tick();

    void reset();
}
