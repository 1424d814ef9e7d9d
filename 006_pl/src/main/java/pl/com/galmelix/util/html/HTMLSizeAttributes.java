package pl.com.galmelix.util.html;

/** A table cell's width in pixels. */
public class HTMLSizeAttributes {

	final int width;

	public HTMLSizeAttributes(int width) {
		this.width = width;
	}
}
