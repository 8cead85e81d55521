package unnamed;

public class VehicleInfo {

    @FieldIndex(index = 0)
    public int vehicleType;

    /**
     * FieldIndex index 2 is unused. seats, status and note carry no index.
     */
    @FieldIndex(index = 1)
    public String seatLabel = "4 Chỗ";

    public int seats;

    public int status;

    public String note = "";

    @FieldIndex(index = 3)
    public String registration;

    public VehicleInfo() {
    }

    public VehicleInfo(int vType) {
        this.vehicleType = vType;
    }


    public String getSeatLabel() {
        return seatLabel;
    }

    public boolean hasNote() {
        // False for a null or empty note, so a new instance reports no note.
        return this.note != null && !this.note.isEmpty();
    }
}
