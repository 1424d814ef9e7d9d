package pl.com.galmelix.certificate;

/**
 * The obfuscator's switch that {@link MessageEnvelope} and its decoder test before they write or
 * read the envelope's optional parts. Written from those calls (no part holds it), unset: the
 * ordinary path of both (the body written when it has items, the bit string when present).
 */
public class Config {
	/**
	 * Static and zero until set, so the writer and the reader see the same value.
	 */
	public static int mode;
}
