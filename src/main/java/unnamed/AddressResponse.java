package unnamed;

/**
 * GetAddress reply: the street address of the point asked for.
 */
public class AddressResponse {
    @FieldIndex(index = 0)
    public String address;

    public String getAddress() {
        return address;
    }
}
