/*
 * Holds a question whose first six fields have FieldIndex positions, together with selectable
 * options and a free-text comment. For COMMENT questions, isValid checks that a required comment
 * is present. For choice questions, it requires a selection when the question is required, then
 * recolours each option and flags selected, enabled options with an empty value, storing the
 * result in valid.
 */
package unnamed;

import android.renderscript.Element;

import java.util.List;

public class Question implements Comparable<Question> {

    @FieldIndex(index = 0)
    public int sequence;

    @FieldIndex(index = 1)
    public QuestionType type;

    @FieldIndex(index = 2)
    public String text;

    @FieldIndex(index = 3)
    public boolean required;

    @FieldIndex(index = 4)
    public int order;

    @FieldIndex(index = 5)
    public List<SortableItem> options;

    public int checkedCount;

    public String comment;

    public boolean visible = true;

    public boolean valid = true;

    @Override
    public int compareTo(Question other) {
        // Passes other's order first, the reverse of this order, so a sort runs descending if
        // compareNumbers compares its first argument to its second.
        return AppUtils.compareNumbers(other.order, order);
    }

    public boolean isValid() {
        if (QuestionType.COMMENT == type) {
            if (required) {
                if (comment == null || comment.isEmpty()) {
                    return false;
                }
            }
        } else {
            // countChecked returns -1 when options is null, so a required choice question with a
            // null list passes this check and then returns true below.
            if (countChecked() == 0 && required) {
                return false;
            }

            // Only choice questions change valid; COMMENT questions leave it as it was.
            valid = true;
            if (options == null) {
                return true;
            }
            // Mark every selected, enabled option that has no value before reporting the result
            for (SortableItem option : options) {
                // Every option's color is reset to one value and only failing options get the
                // other, so marks from an earlier call are cleared once fixed.
                option.color = -1315861;
                if (option.selected && option.enabled) {
                    if (option.payload == null) {
                        valid = false;
                        option.color = -2739658;
                    }

                    // A String payload counts as missing when empty; any other payload type fails
                    // only when null.
                    if (option.payload instanceof String && ((String) option.payload).isEmpty()) {
                        valid = false;
                        option.color = -2739658;
                    }
                }
            }

            if (!valid) {
                return false;
            }
        }

        return true;
    }

    public int countChecked() {
        if (options == null) {
            return -1;
        } else {
            int count = 0;
            for (int i = 0; i < options.size(); ++i) {
                if (options.get(i).selected) {
                    ++count;
                }
            }
            return count;
        }
    }

    @DataTypeAnnotation(length = Element.DataType.SIGNED_32)
    public enum QuestionType {
        COMMENT(0),
        SINGLE_CHOICE(1),
        MULTI_CHOICE(2);

        private int code;

        QuestionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
