package pl.com.galmelix.xml;

/**
 * Switch of the obfuscated ASN.1 decoders (OCSP responses, choice values): set when the class is
 * loaded, so the decoders take their ordinary path.
 */
public class XmlNode {

	private static XmlNode[] instances;

	static {
		// Runs once at class load and leaves a one-slot array with a null entry. attach may
		// replace it later.
		if (getInstance() == null) {
			attach(new XmlNode[1]);
		}
	}

	public static void attach(XmlNode[] nodes) {
		instances = nodes;
	}

	public static XmlNode[] getInstance() {
		return instances;
	}
}
