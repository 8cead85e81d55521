/*
 * Immutable span with start, end, position and width, caching sum as position plus width.
 */
package unnamed;

final class Segment {
    private final int start;
    private final int end;
    private final int position;
    private final int width;
    private final int sum;

    /**
     * Arguments run start, position, size, end, and size becomes width, so Segment(2, 10, 4, 20)
     * has sum 14.
     */
    Segment(int start, int position, int size, int end) {
        this.start = start;
        this.end = end;
        this.position = position;
        this.width = size;
        this.sum = position + size;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    int getSum() {
        return sum;
    }

    int getWidth() {
        return width;
    }

    int getPosition() {
        return position;
    }
}
