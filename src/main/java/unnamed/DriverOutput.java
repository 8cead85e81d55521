package unnamed;

import java.util.List;

public class DriverOutput {
    @fa(index = 0)
    public int version;

    @fa(index = 1)
    public List<TripData> listA;

    @fa(index = 2)
    public int countA;

    @fa(index = 3)
    public List<Stop> listB;

    @fa(index = 4)
    public int countB;

    @fa(index = 5)
    public List<VehicleInfo> listC;

    @fa(index = 6)
    public int countC;

    @fa(index = 7)
    public List<ConfigValue> listD;

    @fa(index = 8)
    public int countD;

    @fa(index = 9)
    public List<OutputEntry> listE;

    @fa(index = 10)
    public int countE;

    @fa(index = 11)
    public List<FareCalculator> listF;

    @fa(index = 12)
    public int countF;

    @fa(index = 13)
    public List<StatusMessage> listG;

    @fa(index = 14)
    public int countG;

    @fa(index = 15)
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
