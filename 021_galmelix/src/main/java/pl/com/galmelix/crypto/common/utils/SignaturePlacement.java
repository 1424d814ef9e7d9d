package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.Rectangle;

/**
 * Where a visible signature goes (written from its callers, 021's PDF page view): an area in percent
 * of the page, x and y from its lower left corner, and the page it is on (a negative page counts back
 * from the last one). A lowagie {@code Rectangle}, as the window's result sink takes one.
 */
public class SignaturePlacement extends Rectangle {

	private final int page;

	public SignaturePlacement(int page, float x, float width, float y, float height) {
		// Rectangle takes two corners, so x 10 with width 30 gives a right edge of 40.
		super(x, y, x + width, y + height);
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Gives the left edge, which Rectangle keeps as the lower of the two x values.
	 */
	public float getX() {
		return getLeft();
	}

	public float getY() {
		return getBottom();
	}
}
