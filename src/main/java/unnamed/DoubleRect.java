/*
 * Immutable axis-aligned rectangle of doubles with a precomputed center, offering inclusive point
 * and rectangle containment tests and a strict overlap test.
 */
package unnamed;

public class DoubleRect {
	public final double left;
	public final double top;
	public final double right;
	public final double bottom;
	public final double centerX;
	public final double centerY;

	/**
	 * Arguments come in left, right, top, bottom order, not left, top; for example, (0, 10, 2, 6)
	 * has centerX 5 and centerY 4.
	 */
	public DoubleRect(double left, double right, double top, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.centerX = (left + right) / 2;
		this.centerY = (top + bottom) / 2;
	}

	public boolean contains(double x, double y) {
		return left <= x && x <= right && top <= y && y <= bottom;
	}

	public boolean intersects(DoubleRect other) {
		return this.intersects(other.left, other.right, other.top, other.bottom);
	}

	public boolean contains(DoublePoint point) {
		return this.contains(point.x, point.y);
	}

	public boolean intersects(double otherLeft, double otherRight, double otherTop, double otherBottom) {
		// Strict comparisons, unlike contains, so two rectangles that only share an edge do not
		// intersect.
		return otherLeft < this.right && this.left < otherRight && otherTop < this.bottom && this.top < otherBottom;
	}

	public boolean contains(DoubleRect other) {
		return other.left >= this.left && other.right <= this.right && other.top >= this.top && other.bottom <= this.bottom;
	}
}
