/*
 * Declares two yes/no checks: whether connected and whether enabled.
 */
package unnamed;

public interface StateChecker {
    boolean isConnected();

    boolean isEnabled();
}
