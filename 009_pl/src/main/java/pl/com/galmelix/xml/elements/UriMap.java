/*
 * Holds a map from source URI to target URI and converts it to and from XML. toBytes writes a
 * prefixed element, then emits each map entry as the bytes of a UriPair built from that entry.
 * parse walks the DOM children, turns each matching child into a UriPair and puts its source and
 * target into a fresh map. Both paths read Flags.isPrimary() once and cut their loop short when it
 * is false. A pair parsed without a source gets one derived from its target through
 * ByteUtils.toUriString.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Flags;

public class UriMap extends AbstractXmlNode{
	
	public static final String elementName;
	/**
	 * Keyed by source URI, so a later pair with the same source replaces an earlier one; the
	 * constructor swaps this null for an empty HashMap.
	 */
	private Map<URI, URI> mappings = null;
	private static final String [] encodedStrings;

	static {
		String[] strings = new String[6];
		// readStrings returns the next free slot, so the second chunk's segments land right after
		// the first chunk's in the same array.
		int count = readStrings("", 13, 53, strings, 0);
		readStrings("", 42, 2, strings, count);
		encodedStrings = strings;
		elementName = encodedStrings[0];
	}

	// Splits a chunk of length-prefixed segments (the first length is given) and decodes each one
	private static int readStrings(String chunk, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// After the first segment, each one is preceded by a single char whose code is its
			// length; the loop stops once pos reaches the chunk's end.
			out[count++] = decode(chunk.substring(pos, pos + length), key);
			pos += length;
			if (pos >= chunk.length())
				return count;
			length = chunk.charAt(pos);
			pos++;
		}
	}

	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int j = 0;
		do {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 53;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 37;
					break;
			}
			// Each char is XORed with the key combined with one of seven masks picked by j % 7, so
			// applying decode twice gives back the input.
			chars[j] = (char) (chars[j] ^ (key ^ mask));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}
	
	public UriMap(){
		mappings = new HashMap<URI, URI>();
	}
	
	
	/**
	 * @return the mappings
	 */
	public Map<URI, URI> getMappings() {
		// Returns the live map, not a copy, so changes made by callers show up in the next toBytes
		// call.
		return mappings;
	}


	/**
	 * @param mappings the mappings to set
	 */
	public void setMappings(Map<URI, URI> mappings) {
		this.mappings = mappings;
	}


	public byte[] toBytes(String algorithm, String provider) {
		XmlWriter w = new XmlWriter(algorithm, provider);
		boolean d = Flags.isPrimary();
		w.writePrefixed(encodedStrings[5], dirty);
		// HashMap iteration order is unspecified, so pairs may come out in a different order from
		// one run to another.
		for(Map.Entry<URI, URI> e : mappings.entrySet()){
			UriPair u = new UriPair();
			u.setSource(e.getKey());
			u.setTarget(e.getValue());
			w.writeRawBytes(u.toBytes(algorithm, provider));
			// With the flag false, only the first entry is written and the method returns before
			// the trailing tag.
			if(!d)
				return w.getOutput();
		}
		w.writeOpenTag(elementName);
		return w.getOutput();
	}
	
	public static UriMap parse(Node root) throws XmlException{
		boolean d = Flags.isPrimary();
		UriMap ret = new UriMap();
		ret.setNode(root);
		NodeList chlds = root.getChildNodes();
		Map<URI, URI> map = new HashMap<URI, URI>();
		for(int i=0; i<chlds.getLength(); ++i){
			if(!d)
				break;
			String localName = chlds.item(i).getLocalName();
			if(localName == null)
				continue;
			if(localName.equals(encodedStrings[3]) ){
				UriPair p = UriPair.parse(chlds.item(i));
				URI src = p.getSource();
				URI trg = p.getTarget();
				// A pair with no source gets one rebuilt from its target; a syntax error there
				// becomes an XmlException.
				if(src == null)
					try {
						src = new URI(ByteUtils.toUriString(trg));
					} catch (URISyntaxException e) {
						throw new XmlException(encodedStrings[4] + p + encodedStrings[2] + encodedStrings[0]);
					}
				map.put(src, trg);
			}
		}
		if(!d)
			return ret;
		ret.setMappings(map);
		// Checked after the loop, so a root with no children throws, while children that match
		// nothing still give an empty map.
		if(chlds.getLength() == 0)
			throw new XmlException(encodedStrings[1]);
		return ret;
	}

}
