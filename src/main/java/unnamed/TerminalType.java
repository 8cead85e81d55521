/*
 * Distinguishes a mobile terminal from a blackbox terminal.
 */
package unnamed;

public enum TerminalType {
    MOBILE,
    BLACKBOX
}
