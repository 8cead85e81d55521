package unnamed;

/**
 * A screen that shows a count; MainActivity hands it the value of event 29.
 */
public interface CountListener {
    void onCountChanged(int count);
}
