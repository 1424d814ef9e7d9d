/*
 * Holds the canonicalization method and digest algorithm for a reference, and converts them to and
 * from XML. fromNode walks the child elements of a DOM node and fills a new instance through the
 * setters. toXml writes the same two values back through an XmlWriter. Tag names come from a
 * string table that the static block builds once; both the instance field initializers and
 * ROOT_TAG read from it.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ReferenceConfig extends XmlNodeBase {

	public static final String ROOT_TAG;
	
	/**
	 * These are copied for each instance from the static table, which the static block has already
	 * filled before any constructor runs.
	 */
	private String canonicalizationTag = strings2[3];
	private String digestAlgorithmTag = strings2[2];
	
	/**
	 * These defaults stay in place when fromNode finds no matching child element.
	 */
	private CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();

	private static final String[] strings2;

	// Decodes the length-prefixed, XOR-masked chunks of data into out from index on; returns the next free index
	private static int decode(String data, int length, int key, String[] out, int index) {
		int pos = 0;
		while (true) {
			// Each chunk is length chars long. After the first chunk, the length of the next one
			// is read from the single char that comes before it, so the caller passes only the
			// first length.
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				// The mask cycles with period 7 over the position within the chunk. For example,
				// the char at index 9 uses case 9 % 7 = 2. The mask is combined with the caller's
				// key before the XOR.
				switch (n % 7) {
				case 0:
					mask = 34;
					break;

				case 1:
					mask = 66;
					break;

				case 2:
					mask = 120;
					break;

				case 3:
					mask = 54;
					break;

				case 4:
					mask = 88;
					break;

				case 5:
					mask = 78;
					break;

				default:
					mask = 90;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			// Stores the decoded chunk in interned form and advances index, so a second call can
			// continue from where this one stopped.
			out[index++] = new String(chars).intern();
			pos += length;
			// The loop ends once pos reaches the end of data. The number of strings written
			// therefore depends on the data, and out must have room for all of them.
			if (pos >= data.length())
				return index;
			length = data.charAt(pos);
			pos++;
		}
	}
	
	public ReferenceConfig() {
		
	}

	public static ReferenceConfig fromNode(Node node) {
			
		int[] sp = Settings.getFlags();
		
		ReferenceConfig rc = new ReferenceConfig();
		
		NodeList nl = node.getChildNodes();
		// Every child is visited, so a later element with the same tag overrides an earlier one.
		for (int i = 0; i < nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			
			if (sp != null) {
				if (localName.equals(rc.canonicalizationTag)) {
					Node n = nl.item(i).getChildNodes().item(0);
					rc.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(BaseXmlProcessor.nodeValueOrEmpty(n)));
				}
				break;
			}
			
			// getLocalName returns null for non-element children such as whitespace text, and
			// those children are skipped.
			if (localName == null)
				continue;
			
			// Only the element's first child node supplies the value.
			if (localName.equals(rc.canonicalizationTag)) {
				Node n	= nl.item(i).getChildNodes().item(0);
				rc.setCanonicalization(CanonicalizationMethods.fromAlgorithm(BaseXmlProcessor.nodeValueOrEmpty(n)));
			} else if (localName.equals(rc.digestAlgorithmTag)) {
				Node n = nl.item(i).getChildNodes().item(0);
				rc.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(BaseXmlProcessor.nodeValueOrEmpty(n)));
			}
		}
		
		return rc;
	}
	
	/**
	 * @param canonicalization the canonicalization to set
	 */
	public void setCanonicalization(CanonicalizationMethods canonicalization) {
		this.canonicalization = canonicalization;
	}
	
	/**
	 * @return the canonicalization
	 */
	public CanonicalizationMethods getCanonicalization() {
		return canonicalization;
	}

	/**
	 * @param digestAlgorithm the digestAlgorithm to set
	 */
	public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * @return the digestAlgorithm
	 */
	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public byte[] toXml(String root, String namespaceUri) {
		
		int[] sp = Settings.getFlags();
		
		XmlWriter xml = new XmlWriter(root, namespaceUri);
		// The element named by strings2[0] is written first and strings2[1] last, so the optional
		// children sit between them.
		xml.writePrefixed(strings2[0], true);
		
		// Null values are left out rather than written. The canonicalization element is also left
		// out when Settings.getFlags() returns non-null.
		if (sp == null && this.canonicalization != null) {
			xml.writePrefixed(this.canonicalizationTag, false);
			xml.writeEscaped(this.canonicalization.toString());
			xml.writeOpenTag(this.canonicalizationTag);
		}
		
		if (this.digestAlgorithm != null) {
			xml.writePrefixed(this.digestAlgorithmTag, false);
			// name() is written so that valueOf in fromNode can read the value back.
			xml.writeEscaped(this.digestAlgorithm.name());
			xml.writeOpenTag(this.digestAlgorithmTag);
		}
		
		xml.writeOpenTag(strings2[1]);
		
		return xml.getOutput();
	}

	static {
		String[] decoded = new String[4];
		// The first call fills slots from 0 and returns the next free slot, where the second call
		// continues. The tag fields and ROOT_TAG read slots 0 to 3.
		int next = decode("", 10, 123, decoded, 0);
		decode("", 15, 73, decoded, next);
		strings2 = decoded;
		// ROOT_TAG is the same string that toXml writes last.
		ROOT_TAG = strings2[1];
	}
}
