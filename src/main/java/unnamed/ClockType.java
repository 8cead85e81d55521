package unnamed;

/**
 * The taxi meter clock wired to the black box. The ordinal is what BlackBoxPrefs stores and what
 * the box reports in AckStartMessage.flags; 0 means no clock.
 */
public enum ClockType {
    NONE("Không có đồng hồ", "Hộp đen không nối với đồng hồ tính cước"),
    BINH_ANH("Đồng hồ của hãng", "Đồng hồ tính cước cùng hãng với hộp đen"),
    NOT_BINH_ANH("Đồng hồ hãng khác", "Đồng hồ tính cước của hãng khác");

    public final String title;
    public final String description;

    ClockType(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
