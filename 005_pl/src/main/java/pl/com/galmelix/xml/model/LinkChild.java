package pl.com.galmelix.xml.model;

/**
 * The attribute value {@link LinkElement} reads with its text (in no part; written from its
 * caller): kept as read.
 */
public class LinkChild {

	private String value;

	/**
	 * The value is stored as given, null included, and each call returns a new instance.
	 */
	public static LinkChild fromValue(String value) {
		LinkChild child = new LinkChild();
		child.value = value;
		return child;
	}
}
