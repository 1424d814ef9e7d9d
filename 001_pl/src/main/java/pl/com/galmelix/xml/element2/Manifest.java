/*
 * Holds a manifest's list of entries, plus header and info elements that only the accessors touch,
 * and converts between a DOM node and bytes. parse walks the node's child elements, sends each one
 * whose local name matches a table string to ManifestEntry.parse, and throws when none match.
 * serialize writes a leading prefixed tag, then each entry's own serialized bytes in list order,
 * then the tag passed to writeOpenTag. The static initializer fills the string table and TAG_NAME
 * once, before any method can run.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Manifest extends NodeBase {

	public static final String TAG_NAME;
	private ValueElement header;
	private KeyValueElement info;
	/**
	 * Raw list of ManifestEntry objects; getEntries returns this same list, so changes made
	 * through it change what serialize writes.
	 */
	private ArrayList entries;
	
	public Manifest() {
		entries = new ArrayList();
		info = null;
		header = null;
	}
	
	public ValueElement getHeader() {
		return header;
	}
	
	public void setHeader(ValueElement header) {
		this.header = header;
	}

	public KeyValueElement getInfo() {
		return info;
	}
	
	public void setInfo(KeyValueElement info) {
		this.info = info;
	}

	public ArrayList<ManifestEntry> getEntries() {
		return entries;
	}
	
	/**
	 * The array is sized to the list, so toArray fills it in place; the cast holds only while
	 * nothing but ManifestEntry objects were added.
	 */
	public ManifestEntry[] getEntryArray() {
		ManifestEntry[] result = new ManifestEntry[entries.size()];
		return (ManifestEntry[])entries.toArray(result);
	}
	
	public void addEntry(ManifestEntry entry) {
		entries.add(entry);
	}
	
	public static Manifest parse(Node node) throws XmlEngineException {
		Manifest manifest = new Manifest();
		manifest.setNode(node);
		
		NodeList nl = node.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++) {
			String s = nl.item(i).getLocalName();
			// Text and comment children report a null local name, so they are skipped instead of
			// causing a NullPointerException in equals.
			if(s == null)
				continue;
			if(s.equals(strings[2])) {
				ManifestEntry manifestentry = ManifestEntry.parse(nl.item(i));
				manifest.entries.add(manifestentry);
			}
		}
		// At least one matching child is required, so a manifest with no entries never parses.
		if(manifest.entries.size() == 0)
			throw new XmlEngineException(strings[3]);
		if(nl.getLength() == 0)
			throw new XmlEngineException(strings[4]);
		
		return manifest;
	}
	
	public byte[] serialize(String namespace, String prefix) {
		XmlWriter xmlwriter;
		xmlwriter = new XmlWriter(namespace, prefix);
		xmlwriter.writePrefixed(strings[0], valid);
		if(this.getEntries().size() > 0) {
			ManifestEntry[] manifestentries = getEntryArray();
			for(int i = 0; i < manifestentries.length; i++) {
				// Each entry writes its own bytes with the same namespace and prefix, and they are
				// appended in list order.
				byte[] bsm = manifestentries[i].serialize((new StringBuilder()).append(namespace).toString(), prefix);
				xmlwriter.writeRawBytes(bsm);
			}

		}
		xmlwriter.writeOpenTag(strings[1]);
		return xmlwriter.getOutput();
	}

	private static final String strings[];
	
	// decodes the string table: the parts of the first source string use key 1, those of the second key 119
	static {
		// Holds exactly five strings; a table yielding more parts would overflow this array.
		String as[] = new String[5];
		int count = 0;
		String string = "";
		int length = string.length();
		// Each part is preceded by one char giving its length; the first part's length is set here
		// directly as 13.
		char partLength = '\r';
		int pos = -1;
		int key = 1;
		boolean lastSource = false;
		while (true) {
			pos++;
			char[] chars = string.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 17;
					break;
				}
				// Each char is XORed with the key combined with a mask that cycles through seven
				// values by position.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			as[count++] = new String(chars).intern();
			pos += partLength;
			// While chars remain, the char at pos gives the next part's length.
			if (pos < length) {
				partLength = string.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			// After the first source runs out, the loop switches once to the second source with
			// its own first length and key, then stops.
			string = "";
			length = string.length();
			partLength = '1';
			pos = -1;
			key = 119;
			lastSource = true;
		}
		strings = as;
		// Set last because it depends on the decoded table.
		TAG_NAME = strings[1];
	}
}
