package pl.com.galmelix.xml.model.element;

/**
 * The obfuscator's switch that {@link Request} tests (in no part; written from its calls), at the
 * ordinary path.
 */
public class Attribute2 {

	/** Not 0: the attributes and the body are read and written (0 reads the children of an attribute). */
	public static int getFlags() {
		// Constant, so a caller comparing it with 0 always sees non-zero.
		return 1;
	}
}
