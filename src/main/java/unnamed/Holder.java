/*
 * Mutable wrapper holding one BlackBoxMessageType in a public, reassignable field.
 */
package unnamed;

public class Holder {
    public BlackBoxMessageType value;

    public Holder(BlackBoxMessageType value) {
        this.value = value;
    }

}
