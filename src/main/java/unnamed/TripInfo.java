/*
 * Data holder whose three fields carry FieldIndex positions 0 to 2; pickupName serves as its
 * label.
 */
package unnamed;

public class TripInfo implements Labeled {

    @FieldIndex(index = 0)
    public String pickupName;

    @FieldIndex(index = 1)
    public boolean isPrepaid;

    @FieldIndex(index = 2)
    public String note;


    @Override
    public String getLabel() {
        return pickupName;
    }
}
