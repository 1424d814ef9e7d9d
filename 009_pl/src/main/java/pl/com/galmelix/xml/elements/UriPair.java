/*
 * Models one source/target URI pair as an XML element. toBytes wraps the target in a ResourceLink
 * and, if present, the source in a UriElement, then writes their bytes inside a prefixed element.
 * parse reads them back, taking the target from a ResourceLink child and the source from a
 * UriElement child. UriMap builds and reads every one of its entries through this class.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Flags;

public class UriPair extends AbstractXmlNode {
	public static final String elementName;
	private URI source = null;
	/**
	 * toBytes calls toASCIIString on this without a null check, so it has to be set before
	 * serializing; source may stay null.
	 */
	private URI target = null;
	private static final String [] encodedStrings;

	static {
		String[] strings = new String[9];
		// The second call starts at the count returned by the first, appending its segments after
		// the first chunk's.
		int count = readStrings("", 12, 80, strings, 0);
		readStrings("", 6, 80, strings, count);
		encodedStrings = strings;
		elementName = encodedStrings[6];
	}

	// Splits a chunk of length-prefixed segments (the first length is given) and decodes each one
	private static int readStrings(String chunk, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Every segment but the first is preceded by one char holding its length; reaching the
			// chunk's end returns the count.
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
					mask = 31;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 79;
					break;
				default:
					mask = 80;
					break;
			}
			// Each char is XORed with the key combined with one of seven masks chosen by j % 7.
			chars[j] = (char) (chars[j] ^ (key ^ mask));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}
	
	public URI getSource() {
		return source;
	}
	
	public void setSource(URI src) {
		source = src;
	}
	
	public URI getTarget() {
		return target;
	}
	
	public void setTarget(URI trg) {
		target = trg;
	}
	

	public byte[] toBytes(String algorithm, String provider){
		// The target is always written; only when Flags.isSecondary() is false are the optional
		// source and the trailing tag added.
		boolean d = Flags.isSecondary();
		XmlWriter w = new XmlWriter(algorithm, provider);
		w.writePrefixed(elementName, dirty);
			ResourceLink l = new ResourceLink();
			l.setKeyName(target.toASCIIString());
			w.writeRawBytes(l.serialize(algorithm, provider));
			if(!d){
		if (source != null){
			UriElement e = new UriElement();
			e.setKeyName(source.toASCIIString());
			w.writeRawBytes(e.encode(algorithm, provider));
		}
		w.writeOpenTag(elementName);
		}
		return w.getOutput();
	}
	
	public static UriPair parse(Node root) throws XmlException{
		boolean d = Flags.isPrimary();
		UriPair ret = new UriPair();
		NodeList chlds = root.getChildNodes();
		// When Flags.isPrimary() is false, the loop exits at once and an empty pair is returned,
		// unless the root has no children.
		for(int i=0; i < chlds.getLength(); ++i){
			if(!d)
				break;
			String localName = chlds.item(i).getLocalName();
			if(localName == null)
				continue;
			// A later matching child overwrites an earlier one, so the last ResourceLink or
			// UriElement child wins.
			if(localName.equals(encodedStrings[8]) ){
				ResourceLink u = ResourceLink.parse(chlds.item(i));
				try {
					ret.setTarget(u.toUri());
				} catch (URISyntaxException e) {
					throw new XmlException(encodedStrings[4] + u + encodedStrings[3] + encodedStrings[2]);
				}
			}else if(chlds.item(i).getLocalName().equals(encodedStrings[0]) ){
				UriElement u = UriElement.parse(chlds.item(i));
				try {
					ret.setSource(u.getUri());
				} catch (URISyntaxException e) {
					throw new XmlException(encodedStrings[5] + u + encodedStrings[7] + encodedStrings[6]);
				}
			}
		}
		// Tested after the loop, so only a root with no children at all throws; unmatched children
		// leave both URIs null.
		if(chlds.getLength() == 0)
			throw new XmlException(encodedStrings[1]);
		return ret;
	}
	
}
