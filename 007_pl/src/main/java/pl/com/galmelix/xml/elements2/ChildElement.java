package pl.com.galmelix.xml.elements2;

/**
 * The value of an attribute its parent reads (in no part; written from its caller,
 * {@link ElementWithAttributes}): kept as read.
 */
public class ChildElement {

	private String value;

	/**
	 * Stores the string exactly as given, null included, with no parsing.
	 */
	public static ChildElement fromString(String value) {
		ChildElement element = new ChildElement();
		element.value = value;
		return element;
	}
}
