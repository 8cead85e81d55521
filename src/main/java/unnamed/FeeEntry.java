package unnamed;

/**
 * Stores a single fee record.
 */
public class FeeEntry {

    public StatusMessage feeType;
    /**
     * When set by AddFeeDialog this is always a whole multiple of 1000.
     */
    public float amount;
    public String note;
}
