package pl.com.galmelix.xml.nodes;

/**
 * The qualifier attribute {@link AttributeNodeParser} reads with its text (in no part; written from
 * its caller): kept as read.
 */
public class Qualifier {

	private String value;

	public static Qualifier fromString(String value) {
		Qualifier qualifier = new Qualifier();
		// Stored unchanged, null included; nothing here trims or checks it.
		qualifier.value = value;
		return qualifier;
	}
}
