package pl.com.galmelix.xml.element.value;

/**
 * The attribute value that {@link AttributeElement} reads (in no part; written from its caller): it
 * keeps the text it was read from.
 */
public class Attribute {

	private final String value;

	private Attribute(String value) {
		// The text is kept as given, null included, because fromValue adds no check.
		this.value = value;
	}

	public static Attribute fromValue(String value) {
		return new Attribute(value);
	}
}
