package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class UriMap extends XmlNodeHolder {
	public final static String elementName;
	// decodes the string table, in two parts with their own key
	static {
		String[] key_ = new String[6];
		int m_ = 0;
		String cod_ = "";
		int len_ = "".length();
		char ch__ = '\r';
		int k__ = 67;
		int l_ = -1;
		boolean second_ = false;
		for(;;) {
			l_++;
			String string_ = cod_.substring(l_, l_ + ch__);
			char[] chArr_ = string_.toCharArray();
			int p55_ = 0;
			// the first char is always decoded, even for segments shorter than two chars
			do {
				char ch_ = chArr_[p55_];
				switch (p55_ % 7) {
				case 0:
					ch_ ^= 0x3d;
					break;
				case 1:
					ch_ ^= 0x2a;
					break;
				case 2:
					ch_ ^= 0x07;
					break;
				case 3:
					ch_ ^= 0x6f;
					break;
				case 4:
					ch_ ^= 0x50;
					break;
				case 5:
					ch_ ^= 0x15;
					break;
				default:
					ch_ ^= 0x0b;
					break;
				}
				chArr_[p55_] = (char)(ch_ ^ k__);
				p55_++;
			} while(p55_ < chArr_.length);
			key_[m_++] = new String(chArr_).intern();
			l_ += ch__;
			if(l_ < len_) {
				ch__ = cod_.charAt(l_);
				continue;
			}
			if(second_) {
				break;
			}
			cod_ = "";
			len_ = "".length();
			ch__ = '\u000e';
			k__ = 99;
			l_ = -1;
			second_ = true;
		}
		strings = key_;
		elementName = UriMap.strings[5];
	}
	private static final String[] strings ;

	private Map<URI, URI> uriMap = null;

	public UriMap() {
		uriMap = new HashMap<>();
	}
	public Map<URI, URI> getUriMap() {
		return uriMap;
	}
	public void setUriMap(Map<URI, URI> uriMap) {
		this.uriMap = uriMap;
	}

	public byte[] encode(String cipherName, String pad) {
		XmlWriter writer = new XmlWriter(cipherName, pad);
		
		int flag = AbstractRequest.getFlag();

		writer.writePrefixed(strings[5], active);
		Iterator<Map.Entry<URI, URI>> iterator = uriMap.entrySet().iterator();
		while (true) {
			if (iterator.hasNext()) {
				UriPair uriPair = new UriPair();
				Map.Entry<URI, URI> entry = iterator.next();
				uriPair.setSourceUri(entry.getKey());
				uriPair.setTargetUri(entry.getValue());
				writer.writeRawBytes(uriPair.encode(cipherName, pad));
				// with a zero flag only the first pair is written and the closing statement is left out
				if (flag == 0) {
					break;
				}
				continue;
			}
			writer.writeOpenTag(strings[5]);
			break;
		}
		return writer.getOutput();
	}

	public static UriMap fromNode(Node node) throws XmlException {
		UriMap map = new UriMap();
		int flag = AbstractRequest.checkFlag();
		map.setNode(node);
		NodeList nodeList = node.getChildNodes();
		Map<URI, URI> entryMap = new HashMap<URI, URI>();

		int i = 0;
		while (flag == 0 && i < nodeList.getLength()) {
			String localName = nodeList.item(i).getLocalName();
			if (localName != null) {
				localName = nodeList.item(i).getLocalName();
				if (localName.equals(strings[4])) {
					UriPair uriPair = UriPair.fromNode(nodeList.item(i));
					URI sourceUri = uriPair.getSourceUri();
					URI targetUri = uriPair.getTargetUri();
					// a pair without a source gets one derived from its target
					if (sourceUri == null) {
						try {
							sourceUri = new URI(ByteUtils.toUriString(targetUri));
						} catch (URISyntaxException e) {
							throw new XmlException(strings[3] + uriPair + strings[2] + strings[0]);
						}
					}
					entryMap.put(sourceUri, targetUri);
				}
			}
			i++;
		}
		if (flag != 0) {
			return map;
		}
		map.setUriMap(entryMap);
		
		if (nodeList.getLength() == 0)
			throw new XmlException(strings[1]);
		
		return map;
	}

}
