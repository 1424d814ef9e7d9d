/*
 * Holds the canonicalization method and digest algorithm for a signed-info element, and converts
 * them to and from XML. parse builds an instance from a DOM element and serialize writes one back
 * as bytes. The tag names come from a string table that is decoded once, when the class loads.
 * Every instance starts with defaults, so a missing child element leaves its default in place
 * rather than null.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class SignedInfoSettings
	extends XmlNodeBase
{
	/**
	 * Instance tag names are copied from the shared table. The defaults mean that serialize writes
	 * both elements even when parse found neither.
	 */
	public SignedInfoSettings() {
		canonicalizationTag = strings[3];
		digestAlgorithmTag = strings[1];
		// default values
		canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
		digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	}

	/**
	 * Only direct children are read. Text and comment nodes have a null local name and are
	 * skipped, and elements with other names are ignored. The value is the first child's node
	 * value, or empty. A repeated element overwrites the earlier one, so the last one wins.
	 */
	public static SignedInfoSettings parse(Node child) {
		SignedInfoSettings parsed = new SignedInfoSettings();
		final NodeList children = child.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i)
		{
			String name = children.item(i).getLocalName();
			if (name == null)
				continue;
			
			name = children.item(i).getLocalName();
			if (name.equals(parsed.canonicalizationTag))
				parsed.setCanonicalization(CanonicalizationMethods.fromAlgorithm(BaseXmlProcessor.nodeValueOrEmpty(children.item(i).getChildNodes().item(0))));
			else
			if (children.item(i).getLocalName().equals(parsed.digestAlgorithmTag))
				parsed.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(BaseXmlProcessor.nodeValueOrEmpty(children.item(i).getChildNodes().item(0))));
		}
		return parsed;
	}

	public void setCanonicalization(CanonicalizationMethods cm) {
		canonicalization = cm;
	}

	public CanonicalizationMethods getCanonicalization() {
		return canonicalization;
	}

	public void setDigestAlgorithm(SupportedDigestAlgorithm da) {
		digestAlgorithm = da;
	}

	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Opens the root element, then writes each setting that is not null as its own element with a
	 * text value, and then closes the root. A setting set to null is left out of the output.
	 */
	public byte[] serialize(String prefix, String defaultNs) {
		byte[] header;

		XmlWriter xw = new XmlWriter(prefix, defaultNs);
		{
			xw.writePrefixed(strings[0], true);
			
			if (canonicalization != null)
			{
				xw.writePrefixed(canonicalizationTag, false);
				xw.write(canonicalization.toString());
				xw.writeOpenTag(canonicalizationTag);
			}

			if (digestAlgorithm != null)
			{
				xw.writePrefixed(digestAlgorithmTag, false);
				xw.write(digestAlgorithm.name());
				xw.writeOpenTag(digestAlgorithmTag);
			}
		}
		xw.writeOpenTag(strings[2]);
		
		header = xw.getOutput();
		return header;
	}

	private static String[] decodeStrings() {
		String[] table = new String[4];
		int count = decodeInto(table, 0, "", '\n', 73);
		decodeInto(table, count, "", '\n', 114);
		return table;
	}

	// Splits length-prefixed packed text into segments and unmasks each one with a rotating XOR key.
	private static int decodeInto(String[] table, int count, String packed, int segment, int key) {
		int length = packed.length();
		int pos = 0;
		for (;;)
		{
			char[] chars = packed.substring(pos, pos + segment).toCharArray();
			int k = 0;
			do
			{
				int m = k % 7;
				chars[k] ^= key ^ (m == 0 ? 75 : m == 1 ? 2 : m == 2 ? 29 : m == 3 ? 127 : m == 4 ? 112 : m == 5 ? 127 : 56);
				k++;
			}
			while (k < chars.length);
			// Interning lets equal tag strings share one instance.
			table[count++] = new String(chars).intern();
			pos += segment;
			if (pos >= length)
				return count;
			segment = packed.charAt(pos);
			pos++;
		}
	}

	public static final String rootTag;
	private static final String[] strings;
	private String canonicalizationTag;
	private String digestAlgorithmTag;
	private CanonicalizationMethods canonicalization;
	private SupportedDigestAlgorithm digestAlgorithm;

	static {
		// The table must be decoded before rootTag reads from it.
		strings = decodeStrings();
		rootTag = strings[2];
	}
}
