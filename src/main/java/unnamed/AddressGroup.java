/*
 * Holds a labelled list of addresses with a count and geocode status.
 */
package unnamed;

import com.peltafen.parcelable.Address;

import java.util.List;

public class AddressGroup {

    String label;

    GeocodeStatus detail;

    int count;

    List<Address> addresses;
}
