package unnamed;

import java.util.List;

public class DriverOutput {
    @FieldIndex(index = 0)
    public int version;

    @FieldIndex(index = 1)
    public List<TripData> listA;

    @FieldIndex(index = 2)
    public int countA;

    @FieldIndex(index = 3)
    public List<Stop> listB;

    @FieldIndex(index = 4)
    public int countB;

    @FieldIndex(index = 5)
    public List<VehicleInfo> listC;

    @FieldIndex(index = 6)
    public int countC;

    @FieldIndex(index = 7)
    public List<ConfigValue> listD;

    @FieldIndex(index = 8)
    public int countD;

    @FieldIndex(index = 9)
    public List<OutputEntry> listE;

    @FieldIndex(index = 10)
    public int countE;

    @FieldIndex(index = 11)
    public List<FareCalculator> listF;

    @FieldIndex(index = 12)
    public int countF;

    @FieldIndex(index = 13)
    public List<StatusMessage> listG;

    @FieldIndex(index = 14)
    public int countG;

    @FieldIndex(index = 15)
    public byte flag;

    /**
     * True only when all seven lists are null or empty; version, the count fields and flag are
     * ignored.
     */
    public boolean isEmpty() {
        return isListAEmpty()
                && isListBEmpty()
                && isListCEmpty()
                && isListDEmpty()
                && isListEEmpty()
                && isListFEmpty()
                && isListGEmpty();
    }

    public boolean isListEEmpty() {
        return listE == null || listE.isEmpty();
    }

    public boolean isListGEmpty() {
        return listG == null || listG.isEmpty();
    }

    public boolean isListAEmpty() {
        return listA == null || listA.isEmpty();
    }

    public boolean isListBEmpty() {
        return listB == null || listB.isEmpty();
    }

    public boolean isListFEmpty() {
        return listF == null || listF.isEmpty();
    }

    public boolean isListDEmpty() {
        return listD == null || listD.isEmpty();
    }

    public boolean isListCEmpty() {
        return listC == null || listC.isEmpty();
    }
}
