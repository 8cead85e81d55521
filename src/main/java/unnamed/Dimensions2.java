package unnamed;

public class Dimensions2 {
    private static final String SEPARATOR = "x";
    private static final int STRING_CAPACITY = 9;
    private final int width;
    private final int height;

    public Dimensions2(int _width, int _height) {
        super();
        this.width = _width;
        this.height = _height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @Override
    public String toString() {
        // Capacity 9 is only a starting size; longer text makes the builder grow.
        StringBuilder builder = new StringBuilder(STRING_CAPACITY);
        builder.append(this.width);
        builder.append(SEPARATOR);
        return builder.append(this.height).toString();
    }

    public Dimensions2 scale(float scaleFactor) {
        // The int cast truncates toward zero, so 3 scaled by 0.5 gives 1.
        return new Dimensions2((int) (this.width * scaleFactor), (int) (this.height * scaleFactor));
    }

    public Dimensions2 divide(int scaleFactor) {
        // Integer division truncates, and a factor of zero throws ArithmeticException.
        return new Dimensions2(this.width / scaleFactor, this.height / scaleFactor);
    }

    public Dimensions2(int w, int h, int rotation) {
        // Any rotation that is not a multiple of 180 swaps the sides, and -90 swaps too; for
        // example 640 by 480 at 90 becomes 480x640.
        if (rotation % 180 == 0) {
            width = w;
            height = h;
        } else {
            width = h;
            height = w;
        }
    }
}
