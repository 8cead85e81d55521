package unnamed;

/**
 * count starts at 0 and only increment changes it; there is no upper bound.
 */
final class CountedEntry extends IntPair {
    private final EntrySource source;
    private int count;

    CountedEntry(int key, int value, EntrySource source) {
        super(key, value);
        this.source = source;
    }

    int getCount() {
        return this.count;
    }

    EntrySource getSource() {
        return this.source;
    }

    void increment() {
        this.count++;
    }
}
