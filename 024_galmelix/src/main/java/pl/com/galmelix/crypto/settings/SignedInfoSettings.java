/*
 * Holds a canonicalization method and a digest algorithm, reads them from a DOM element and writes
 * them back as XML bytes. The constructor fills both with defaults, so parseNode changes only what
 * the element supplies. All tag names come from a table built once in the static initializer, and
 * the constructor, parseNode and serialize all read that table.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class SignedInfoSettings extends XmlNodeBase
{
	/**
	 * Per-instance copies of table entries 0 and 2, used both to match children in parseNode and
	 * as the tag names serialize writes.
	 */
	private String canonicalizationTag;
	
	private String digestTag;
	
	/**
	 * Set from the table entry at ROOT_INDEX, the same name serialize writes last.
	 */
	public final static String elementName;
	
	private CanonicalizationMethods canonicalization;
	
	private SupportedDigestAlgorithm digestAlgorithm;
	
	private final static String[] tagNames;
	
	public SignedInfoSettings() {
		canonicalizationTag = tagNames[0];
		digestTag = tagNames[2];
		canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
		digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	}
	
	/**
	 * Begins from a default instance and looks only at direct children. A child whose local name
	 * is null, such as a text node, is skipped, and a repeated tag overwrites the earlier value.
	 * Each value is read from the child's first child node.
	 */
	public static SignedInfoSettings parseNode(Node node)
	{
		SignedInfoSettings result = new SignedInfoSettings();
					
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i ) {
			if (list.item(i).getLocalName() == null)
				continue;
			if (list.item(i).getLocalName().equals(result.canonicalizationTag))
				result.setCanonicalization(CanonicalizationMethods.fromAlgorithm(BaseCipher.nodeValue(list.item(i).getChildNodes().item(0))));
			else if (list.item(i).getLocalName().equals(result.digestTag))
				result.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(BaseCipher.nodeValue(list.item(i).getChildNodes().item(0))));
		}
		return result;
	}
	
	public void setCanonicalization(CanonicalizationMethods canonicalization) {
		this.canonicalization = canonicalization;
	}

	public CanonicalizationMethods getCanonicalization() {
		return canonicalization;
	}

	public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	
	
	/**
	 * Writes the table entry at SIGNED_INFO_INDEX, then each non-null setting as its tag name, its
	 * value text and that tag name again, then the root name. The canonicalization is written with
	 * toString and read back through fromAlgorithm, and the digest is written with name and read
	 * back through valueOf, so each pair must agree for a round trip.
	 */
	public byte[] serialize(String root,String encoding)
	{
		XmlWriter w = new XmlWriter(root,encoding);
		w.writePrefixed(tagNames[SIGNED_INFO_INDEX],true);
		{
			if (canonicalization!=null)
			{
				w.writePrefixed(canonicalizationTag,false);
				w.writeEscaped(canonicalization.toString());
				w.writeOpenTag(canonicalizationTag);
			}
		}
		{
			if (digestAlgorithm!=null)
			{
				w.writePrefixed(digestTag,false);
				w.writeEscaped(digestAlgorithm.name());
				w.writeOpenTag(digestTag);
			}
		}
		w.writeOpenTag(tagNames[ROOT_INDEX]);
		return w.getOutput();
	}
	
	/**
	 * These are compile-time constants, so the static initializer above can use them even though
	 * they are declared after it.
	 */
	private final static int ROOT_INDEX=3;
	private final static int SIGNED_INFO_INDEX=1;
	
	static {
		// Tag names are kept encoded in two parts; each segment is preceded by its length
		// and xored with the part's key and a repeating 7-step pattern.
		String[] decoded = new String[4];
		// The first segment's length is the initial value, and every later length is read from the
		// char just before its segment. Because position starts at -1, the increment at the loop
		// head starts at 0 and also steps over each length char.
		int count = 0;
		String data = "";
		int length = data.length();
		int segmentLength = 25;
		int position = -1;
		int key = 80;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			// index restarts at 0 for each segment, so the seven-step pattern lines up with each
			// segment's first char.
			int index = 0;
			do {
				int step;
				switch (index % 7) {
				case 0: step = 20; break;
				case 1: step = 108; break;
				case 2: step = 91; break;
				case 3: step = 86; break;
				case 4: step = 24; break;
				case 5: step = 20; break;
				default: step = 33; break;
				}
				chars[index] ^= key ^ step;
				index++;
			} while (index < chars.length);
			// Interned, so each tag name is held as one canonical string.
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < length) {
				segmentLength = data.charAt(position);
				continue;
			}
			// Once the first part is used up, the loop switches to the second part with its own
			// key and starting length. After the second part it stops.
			if (lastPart)
				break;
			data = "";
			length = data.length();
			segmentLength = 15;
			position = -1;
			key = 88;
			lastPart = true;
		}
		tagNames = decoded;
		// Must follow the table assignment, because tagNames is unset before that line.
		elementName = tagNames[ROOT_INDEX];
	}
}
