package unnamed;

/**
 * Plain holder for an encoded barcode's width, height, margin, compact flag and matrix. No value
 * is checked. Until a setter runs, the fields hold 0, false or null.
 */
public final class EncodeSettings {

	private int width;
	private int height;
	private BitMatrix2 matrix;
	private int margin;
	private boolean compact;

    /**
     * Gets compact
     *
     * @return value of compact
     */
	public boolean isCompact() {
		return this.compact;
	}

    /**
     * Gets height
     *
     * @return value of height
     */
	public int getHeight() {
		return this.height;
	}

    /**
     * Sets margin
     *
     * @param margin the margin
     */
	public void setMargin(final int margin) {
		this.margin = margin;
	}

    /**
     * Sets matrix
     *
     * @param matrix the matrix
     */
	public void setMatrix(final BitMatrix2 matrix) {
		this.matrix = matrix;
	}

    /**
     * Sets height
     *
     * @param height the height
     */
	public void setHeight(final int height) {
		this.height = height;
	}

    /**
     * Sets width
     *
     * @param width the width
     */
	public void setWidth(final int width) {
		this.width = width;
	}

    /**
     * Sets compact
     *
     * @param compact the compact
     */
	public void setCompact(final boolean compact) {
		this.compact = compact;
	}

    /**
     * Gets margin
     *
     * @return value of margin
     */
	public int getMargin() {
		return this.margin;
	}

    /**
     * Gets width
     *
     * @return value of width
     */
	public int getWidth() {
		return this.width;
	}

    /**
     * Gets matrix
     *
     * @return value of matrix
     */
	public BitMatrix2 getMatrix() {
		return this.matrix;
	}
}
