package unnamed;

import androidx.annotation.NonNull;

/**
 * One answer option of a survey question (Question.options), shown in the order of its order
 * field. enabled options take a written comment when chosen; expanded and description carry the
 * driver's earlier choice and comment when a sent survey is shown again. The rest is the state of
 * the form being filled in.
 */
public class SortableItem implements Comparable<SortableItem> {

    @FieldIndex(index = 0)
    public int id;

    @FieldIndex(index = 1)
    public String name;

    @FieldIndex(index = 2)
    public int order;

    @FieldIndex(index = 3)
    public boolean enabled;

    @FieldIndex(index = 4)
    public boolean expanded;

    @FieldIndex(index = 5)
    public String description;

    public boolean selected;

    /**
     * The comment typed for this option.
     */
    public Object payload;

    /**
     * Colour that marks the option as valid or missing its comment (set by Question.isValid).
     */
    public int color;

    @Override
    public int compareTo(@NonNull SortableItem other) {
        return AppUtils.compareNumbers(order, other.order);
    }
}
