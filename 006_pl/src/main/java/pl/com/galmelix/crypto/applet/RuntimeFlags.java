package pl.com.galmelix.crypto.applet;

/**
 * The obfuscator's switch that the reflective bridge tests; at 0 (never set) it takes its
 * ordinary path.
 */
public class RuntimeFlags {

	/**
	 * The value starts at 0, and nothing in this class changes it.
	 */
	public static int flag;
}
