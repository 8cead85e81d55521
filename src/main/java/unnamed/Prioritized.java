/*
 * Interface that extends ActivityHost with one setter taking an int priority.
 */
package unnamed;

public interface Prioritized extends ActivityHost {
    void setPriority(int priority);
}
