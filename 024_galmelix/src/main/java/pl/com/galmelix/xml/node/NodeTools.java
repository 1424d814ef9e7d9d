package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.element2.Attachment;

/**
 * Base of the signing elements (xml.parse.signing.Signer) and the obfuscator's switch that the
 * elements of this package test while they read and write; set, as it stands, they take their
 * ordinary path (a null table stops them after the first tag). {@code encoder} is the signing element's
 * content, written before its proof where it is set (003's twin {@code element2.Guard} holds it as {@code content}).
 */
public abstract class NodeTools extends XmlNodeBase {

	protected Attachment encoder;

	/**
	 * All four getters return this one shared zero-length array, so readers get no entries and the
	 * same instance each time.
	 */
	private static String[] table = new String[0];

	public static String[] getFlags() {
		return table;
	}

	public static String[] getStrings() {
		return table;
	}

	public static String[] getTokens() {
		return table;
	}

	public static String[] strings() {
		return table;
	}
}
