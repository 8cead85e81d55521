package unnamed;

/**
 * OPERATOR_CATCHED: the operator marked the passenger of the trip label as picked up.
 */
public class OperatorCatched implements Labeled {
    @FieldIndex(index = 0)
    public String label;

    @Override
    public String getLabel() {
        return label;
    }
}
