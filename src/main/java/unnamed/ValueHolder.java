/*
 * Mutable single-slot holder for an AbstractRequest; the constructor stores through setValue, with
 * no null check.
 */
package unnamed;

public class ValueHolder {
    private AbstractRequest value;

    public ValueHolder(AbstractRequest request) {
        setValue(request);
    }

    public AbstractRequest getValue() {
        return this.value;
    }

    public void setValue(AbstractRequest request) {
        this.value = request;
    }
}
