package pl.com.galmelix.xml.element5;

/**
 * Written from its one caller, {@link AttributedElement}, which reads it from the value of its
 * optional attribute with {@link #parse(String)}: the value as given.
 */
public class Attributes2 {

	private final String value;

	private Attributes2(String value) {
		this.value = value;
	}

	public static Attributes2 parse(String value) {
		return new Attributes2(value);
	}
}
