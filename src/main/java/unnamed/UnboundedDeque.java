/*
 * A LinkedDeque with capacity Integer.MAX_VALUE; since offer and remove both use the head,
 * offering 1 then 2 removes 2 first.
 */
package unnamed;

/**
 * 无界双端队列，offer 和 remove 都作用于队首（后进先出）
 */
public class UnboundedDeque<T> extends LinkedDeque<T> {

    private static final long serialVersionUID = -4114786347960826192L;

    public UnboundedDeque() {
        super(Integer.MAX_VALUE);
    }

    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
