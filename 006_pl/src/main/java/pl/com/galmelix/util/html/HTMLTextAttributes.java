package pl.com.galmelix.util.html;

/** How HTMLBuilder writes a piece of text: colour, bold, italic. */
public class HTMLTextAttributes {

	final String color;
	final boolean bold;
	final boolean italic;

	public HTMLTextAttributes(boolean bold) {
		this(null, bold, false);
	}

	public HTMLTextAttributes(String color) {
		this(color, false, false);
	}

	public HTMLTextAttributes(String color, boolean bold, boolean italic) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
	}
}
