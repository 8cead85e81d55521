/*
 * Two-valued connection state with no intermediate or unknown case.
 */
package unnamed;

public enum ConnectionStatus {
    ONLINE, OFFLINE
}
