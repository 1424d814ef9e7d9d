/*
 * Models one manifest entry: an optional URI attribute plus encryption, digest, reference and info
 * child elements, read from a DOM node by parse and written back to bytes by serialize. parse
 * fills whichever children it finds by local name, while serialize writes all four in a fixed
 * order and needs encryption, digest and reference to be set beforehand. The info element can be
 * given directly, or it is built on first use from the key holder, or from a table name with
 * Algorithm.NONE when there is none. Names come from a nine-string table built in the static
 * initializer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.model.Algorithm;
import pl.com.galmelix.crypto.library.model.KeyHolder;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ManifestEntry extends NodeBase {
	
	public static final String TAG_NAME;
	private String uri;
	private HeaderElement encryption;
	private DataElement digest;
	private ReferenceElement reference;
	private KeyValueElement info;
	/**
	 * Only read by getInfo to derive a default info element.
	 */
	private KeyHolder keyHolder;
	
	public ManifestEntry() {
		encryption = null;
		digest = null;
		reference = null;
		keyHolder = null;
		uri = null;
		info = null;
	}
	
	public String getUri() {
		return uri;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	/**
	 * Builds info once and caches it. With a key holder, the name and value come from its
	 * algorithm; without one, a table name is paired with Algorithm.NONE's value. A later
	 * setKeyHolder has no effect until setInfo(null) clears the cache.
	 */
	public KeyValueElement getInfo() {
		if(info != null)
			return info;
		if(keyHolder == null)
			info = new KeyValueElement(strings[6], Algorithm.NONE.getValue());
		else
			info = new KeyValueElement(keyHolder.getAlgorithm().getName(), keyHolder.getAlgorithm().getValue());
		return info;
	}
	
	public void setInfo(KeyValueElement info) {
		this.info = info;
	}
	
	public void setKeyHolder(KeyHolder keyholder) {
		keyHolder = keyholder;
	}
	
	public HeaderElement getEncryption() {
		return encryption;
	}
	
	public void setEncryption(HeaderElement encryption) {
		this.encryption = encryption;
	}
	
	public DataElement getDigest() {
		return digest;
	}
	
	public void setDigest(DataElement digest) {
		this.digest = digest;
	}
	
	public ReferenceElement getReference() {
		return reference;
	}
	
	public void setReference(ReferenceElement reference) {
		this.reference = reference;
	}

	public static ManifestEntry parse(Node node) throws XmlEngineException {
		ManifestEntry entry = new ManifestEntry();
		entry.setNode(node);
		
		NamedNodeMap namednodemap = node.getAttributes();		
		// The URI attribute is optional; when it is absent, uri stays null.
		if(namednodemap.getNamedItem(strings[3]) != null)
			entry.setUri(namednodemap.getNamedItem(strings[3]).getNodeValue());

		NodeList nl = node.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++) {
			String s = nl.item(i).getLocalName();
			if(s == null)
				continue;
			// Three child names are recognised. A repeated child overwrites the earlier one, and
			// unknown names are ignored.
			if(s.equals(strings[0])) {
				DataElement dataelement = DataElement.parse(nl.item(i));
				entry.setDigest(dataelement);
			} else if(nl.item(i).getLocalName().equals(strings[8])) {
				HeaderElement headerelement = HeaderElement.parse(nl.item(i));
				entry.setEncryption(headerelement);
			} else if(nl.item(i).getLocalName().equals(strings[1])) {
				entry.setReference(ReferenceElement.fromNode(nl.item(i)));
			}
		}
		// Only a node with no children at all is rejected; one whose children match nothing parses
		// with null fields.
		if(nl.getLength() == 0)
			throw new XmlEngineException(strings[5]);
		return entry;
	}
	
	public byte[] serialize(String namespace, String prefix) {
		XmlWriter xmlwriter;
		xmlwriter = new XmlWriter(namespace, prefix);
		xmlwriter.writeIndented(strings[7]);
		// uri may be null here if the parsed node had no such attribute.
		xmlwriter.writeAttribute(strings[4], uri);
		xmlwriter.writePrefixed(valid);
		// The child order is fixed: encryption, digest, reference, then info. A null encryption,
		// digest or reference throws a NullPointerException.
		byte[] bsmerm = encryption.encrypt((new StringBuilder()).append(namespace).toString(), prefix);
		xmlwriter.writeRawBytes(bsmerm);
		byte[] bsmedm = digest.encrypt((new StringBuilder()).append(namespace).toString(), prefix);
		xmlwriter.writeRawBytes(bsmedm);
		byte[] bsmr = reference.encrypt((new StringBuilder()).append(namespace).toString(), prefix);
		xmlwriter.writeRawBytes(bsmr);
		// getInfo is used instead of the field so that a default info is built when none was set.
		byte[] bsm = getInfo().encrypt((new StringBuilder()).append(namespace).toString(), prefix);
		xmlwriter.writeRawBytes(bsm);
		xmlwriter.writeOpenTag(strings[2]);
		return xmlwriter.getOutput();
	}

	private static final String strings[];
	
	// decodes the string table: the parts of the first source string use key 11, those of the second key 5
	static {
		// Nine slots; the two sources together must yield no more parts than this.
		String as[] = new String[9];
		int count = 0;
		String string = "";
		int length = string.length();
		// The first part of the first source is 9 chars long; the same length-prefixed scheme as
		// the loop below follows.
		char partLength = '\t';
		int pos = -1;
		int key = 11;
		boolean lastSource = false;
		while (true) {
			pos++;
			char[] chars = string.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 34;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			as[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < length) {
				partLength = string.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			string = "";
			length = string.length();
			// The second source's first part is 17 chars long, decoded with key 5.
			partLength = (char) 17;
			pos = -1;
			key = 5;
			lastSource = true;
		}
		strings = as;
		// Assigned after the table exists, because TAG_NAME reads from it.
		TAG_NAME = strings[2];
	}
}
