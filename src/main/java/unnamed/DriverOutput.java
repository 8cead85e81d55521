/*
 * Carries a sync response that groups seven reference lists, each paired with an int version, plus
 * a leading advertisementVersion and a trailing flag byte. Every field has a FieldIndex from 0 to
 * 15 that fixes its position. The emptiness helpers treat a null list like an empty one, and
 * isUpToDate combines them.
 */
package unnamed;

import java.util.List;

public class DriverOutput {
    /**
     * Indices follow declaration order; each list sits directly before its version field, from 1/2
     * through 13/14.
     */
    @FieldIndex(index = 0)
    public int advertisementVersion;

    @FieldIndex(index = 1)
    public List<TripData> commands;

    @FieldIndex(index = 2)
    public int commandVersion;

    @FieldIndex(index = 3)
    public List<Stop> landmarks;

    @FieldIndex(index = 4)
    public int landmarkVersion;

    @FieldIndex(index = 5)
    public List<VehicleInfo> vehicleTypes;

    @FieldIndex(index = 6)
    public int vehicleTypeVersion;

    @FieldIndex(index = 7)
    public List<ConfigValue> settings;

    @FieldIndex(index = 8)
    public int settingVersion;

    @FieldIndex(index = 9)
    public List<AcronymEntry> acronyms;

    @FieldIndex(index = 10)
    public int acronymVersion;

    @FieldIndex(index = 11)
    public List<FareCalculator> quotations;

    @FieldIndex(index = 12)
    public int quotationVersion;

    @FieldIndex(index = 13)
    public List<StatusMessage> additionalFeeTypes;

    @FieldIndex(index = 14)
    public int additionalFeeTypeVersion;

    @FieldIndex(index = 15)
    public byte flag;

    /**
     * True only when all seven lists are null or empty; advertisementVersion, the version fields and flag are
     * ignored.
     */
    public boolean isUpToDate() {
        return isCommandsEmpty()
                && isLandmarksEmpty()
                && isVehicleTypesEmpty()
                && isSettingsEmpty()
                && isAcronymsEmpty()
                && isQuotationsEmpty()
                && isAdditionalFeeTypesEmpty();
    }

    /**
     * Each of these helpers counts a null list as empty, so a missing field and an empty one give
     * the same answer.
     */
    public boolean isAcronymsEmpty() {
        return acronyms == null || acronyms.isEmpty();
    }

    public boolean isAdditionalFeeTypesEmpty() {
        return additionalFeeTypes == null || additionalFeeTypes.isEmpty();
    }

    public boolean isCommandsEmpty() {
        return commands == null || commands.isEmpty();
    }

    public boolean isLandmarksEmpty() {
        return landmarks == null || landmarks.isEmpty();
    }

    public boolean isQuotationsEmpty() {
        return quotations == null || quotations.isEmpty();
    }

    public boolean isSettingsEmpty() {
        return settings == null || settings.isEmpty();
    }

    public boolean isVehicleTypesEmpty() {
        return vehicleTypes == null || vehicleTypes.isEmpty();
    }
}
