/*
 * Holds the four corners of a region of a BitMatrix2 image and caches the integer extremes derived
 * from them. The constructor fills in one missing side by projecting the other side's corners onto
 * the image's left or right edge. merge joins a left box with a right box, and addMissingRows
 * returns a taller copy with one side's top or bottom moved out and clamped to the image. Fields
 * are final, so every change produces a new box.
 */
package unnamed;

/**
 * 
 * Encapsulates a rectangular region of an image. One corner is the upper left point and the other is the lower
 * right. It could be something as small as a single pixel or the entire image.
 */
final class BoundingBox {

	private final BitMatrix2 image;
	private final com.google.zxing.ResultPoint topLeft;
	private final com.google.zxing.ResultPoint bottomLeft;
	private final com.google.zxing.ResultPoint topRight;
	private final com.google.zxing.ResultPoint bottomRight;
	private final int minX;
	private final int maxX;
	private final int minY;
	private final int maxY;

	BoundingBox(BitMatrix2 image,
			com.google.zxing.ResultPoint topLeft,
			com.google.zxing.ResultPoint bottomLeft,
			com.google.zxing.ResultPoint topRight,
			com.google.zxing.ResultPoint bottomRight) throws com.google.zxing.NotFoundException {
		// A side counts as unspecified if either of its corners is null. With both sides
		// unspecified nothing anchors the region, so NotFoundException is thrown.
		boolean leftUnspecified = topLeft == null || bottomLeft == null;
		boolean rightUnspecified = topRight == null || bottomRight == null;
		if (leftUnspecified && rightUnspecified) {
			throw com.google.zxing.NotFoundException.getNotFoundInstance();
		}
		if (leftUnspecified) {
			// Left corners go to column 0 at the right corners' heights. For example, right
			// corners (50,10) and (52,40) give left corners (0,10) and (0,40), so minX is 0, maxX
			// 52, minY 10 and maxY 40.
			topLeft = new com.google.zxing.ResultPoint(0, topRight.getY());
			bottomLeft = new com.google.zxing.ResultPoint(0, bottomRight.getY());
		} else if (rightUnspecified) {
			// Right corners go to the last column, width - 1, at the left corners' heights.
			topRight = new com.google.zxing.ResultPoint(image.getWidth() - 1, topLeft.getY());
			bottomRight = new com.google.zxing.ResultPoint(image.getWidth() - 1, bottomLeft.getY());
		}
		this.image = image;
		this.topLeft = topLeft;
		this.bottomLeft = bottomLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
		this.minX = (int) Math.min(topLeft.getX(), bottomLeft.getX());
		this.maxX = (int) Math.max(topRight.getX(), bottomRight.getX());
		this.minY = (int) Math.min(topLeft.getY(), topRight.getY());
		this.maxY = (int) Math.max(bottomLeft.getY(), bottomRight.getY());
	}

	/**
	 * A null box on either side returns the other unchanged. Otherwise the result keeps the left
	 * box's image and left corners and takes the right box's right corners.
	 */
	static BoundingBox merge(BoundingBox leftBox, BoundingBox rightBox) throws com.google.zxing.NotFoundException {
		if (leftBox == null) {
			return rightBox;
		}
		if (rightBox == null) {
			return leftBox;
		}
		return new BoundingBox(leftBox.image, leftBox.topLeft, leftBox.bottomLeft, rightBox.topRight,
				rightBox.bottomRight);
	}

	com.google.zxing.ResultPoint getBottomLeft() {
		return bottomLeft;
	}

	com.google.zxing.ResultPoint getBottomRight() {
		return bottomRight;
	}

	int getMaxX() {
		return maxX;
	}

	int getMaxY() {
		return maxY;
	}

	int getMinX() {
		return minX;
	}

	int getMinY() {
		return minY;
	}

	com.google.zxing.ResultPoint getTopLeft() {
		return topLeft;
	}

	com.google.zxing.ResultPoint getTopRight() {
		return topRight;
	}

	BoundingBox addMissingRows(int missingStartRows, int missingEndRows, boolean isLeft)
	throws com.google.zxing.NotFoundException {
		com.google.zxing.ResultPoint newTopLeft = topLeft;
		com.google.zxing.ResultPoint newBottomLeft = bottomLeft;
		com.google.zxing.ResultPoint newTopRight = topRight;
		com.google.zxing.ResultPoint newBottomRight = bottomRight;

		if (missingStartRows > 0) {
			com.google.zxing.ResultPoint top = isLeft ? topLeft : topRight;
			// Moves the chosen side's top up by missingStartRows, clamped at row 0. For example, a
			// top y of 5 with 8 missing rows gives -3, which is clamped to 0.
			int newMinY = (int) top.getY() - missingStartRows;
			if (newMinY < 0) {
				newMinY = 0;
			}
			com.google.zxing.ResultPoint newTop = new com.google.zxing.ResultPoint(top.getX(), newMinY);
			if (isLeft) {
				newTopLeft = newTop;
			} else {
				newTopRight = newTop;
			}
		}

		if (missingEndRows > 0) {
			com.google.zxing.ResultPoint bottom = isLeft ? bottomLeft : bottomRight;
			int newMaxY = (int) bottom.getY() + missingEndRows;
			// Clamped to the last row: with a height of 100, a bottom y of 95 plus 10 rows gives
			// 105, which becomes 99.
			if (newMaxY >= image.getHeight()) {
				newMaxY = image.getHeight() - 1;
			}
			com.google.zxing.ResultPoint newBottom = new com.google.zxing.ResultPoint(bottom.getX(), newMaxY);
			if (isLeft) {
				newBottomLeft = newBottom;
			} else {
				newBottomRight = newBottom;
			}
		}

		// Only the chosen side moves, and the constructor recomputes minY and maxY from the moved
		// corners.
		return new BoundingBox(image, newTopLeft, newBottomLeft, newTopRight, newBottomRight);
	}

	/**
	 * Copies the cached extremes rather than recomputing them, and refers to the same ResultPoint
	 * objects as the source box.
	 */
	BoundingBox(BoundingBox boundingBox) {
		this.image = boundingBox.image;
		this.topLeft = boundingBox.getTopLeft();
		this.bottomLeft = boundingBox.getBottomLeft();
		this.topRight = boundingBox.getTopRight();
		this.bottomRight = boundingBox.getBottomRight();
		this.minX = boundingBox.getMinX();
		this.maxX = boundingBox.getMaxX();
		this.minY = boundingBox.getMinY();
		this.maxY = boundingBox.getMaxY();
	}

}
