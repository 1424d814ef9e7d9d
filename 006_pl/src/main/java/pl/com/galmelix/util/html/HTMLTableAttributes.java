package pl.com.galmelix.util.html;

/** A table's border, width and background colour; null leaves one out. */
public class HTMLTableAttributes {

	final int border;
	final String width;
	final String background;

	public HTMLTableAttributes(int border) {
		this(border, null, null);
	}

	public HTMLTableAttributes(String width, String background) {
		this(0, width, background);
	}

	public HTMLTableAttributes(int border, String width, String background) {
		this.border = border;
		this.width = width;
		this.background = background;
	}
}
