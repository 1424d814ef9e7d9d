package pl.com.galmelix.xml.signing;

/**
 * The obfuscator's switch that 009's signed elements test before they read their children
 * (written from {@code SignedEnvelope}'s and {@code SignedRequest}'s calls; no part holds it).
 * Unset, as they stand: the children are read.
 */
public class FlowControl {

	/**
	 * Private and never assigned here, so flags() always returns null.
	 */
	private static int[] flags;

	public static int[] flags() {
		return flags;
	}
}
