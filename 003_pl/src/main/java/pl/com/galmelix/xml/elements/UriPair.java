package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class UriPair extends XmlNodeHolder {
	public final static String elementName;
	private URI sourceUri = null;
	private URI targetUri;

	// decodes the string table, in two parts with their own key
	static {
		String[] key_ = new String[9];
		int m_ = 0;
		String cod_ = "";
		int len_ = "".length();
		char ch__ = '\u000e';
		int k__ = 118;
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
					ch_ ^= 0x27;
					break;
				case 1:
					ch_ ^= 0x0b;
					break;
				case 2:
					ch_ ^= 0x0d;
					break;
				case 3:
					ch_ ^= 0x1a;
					break;
				case 4:
					ch_ ^= 0x56;
					break;
				case 5:
					ch_ ^= 0x79;
					break;
				default:
					ch_ ^= 0x34;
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
			ch__ = '\u0003';
			k__ = 32;
			l_ = -1;
			second_ = true;
		}
		strings = key_;
		elementName = UriPair.strings[2];
	}
	private static final String[] strings ;

	public URI getSourceUri() {
		return sourceUri;
	}
	public void setSourceUri(URI sourceUri) {
		this.sourceUri = sourceUri;
	}
	public URI getTargetUri() {
		return targetUri;
	}
	public void setTargetUri(URI targetUri) {
		this.targetUri = targetUri;
	}
	
	public byte[] encode(String cipherName, String pad) {
		XmlWriter writer = new XmlWriter(cipherName, pad);
		writer.writePrefixed(strings[0], active);
		
		int flag = AbstractRequest.checkFlag();
		
		ElementUri elementUri = new ElementUri();
		elementUri.setHeader(targetUri.toASCIIString());
		writer.writeRawBytes(elementUri.decodeBytes(cipherName, pad));
		if (flag == 0) {
			if (sourceUri != null) {
				UrlElement sourceUrl = new UrlElement();
				sourceUrl.setHeader(sourceUri.toASCIIString());
				writer.writeRawBytes(sourceUrl.encode(cipherName, pad));
			}
			writer.writeOpenTag(strings[2]);
		}
		return writer.getOutput();
	}

	public static UriPair fromNode(Node node) throws XmlException {
		int flag = AbstractRequest.checkFlag();
		UriPair uriPair = new UriPair();
		NodeList nodeList = node.getChildNodes();
		int index = 0;
		while (index < nodeList.getLength() && flag == 0) {
			String localName = nodeList.item(index).getLocalName();
			if (localName != null) {
				localName = nodeList.item(index).getLocalName();
				if(localName.equals(strings[7])) {
					Node targetNode = nodeList.item(index);
					ElementUri elem = ElementUri.fromNode(targetNode);
					try {
						uriPair.setTargetUri(elem.toUri());
					} catch (URISyntaxException ed) {
						throw new XmlException(strings[3] + elem + strings[8] + strings[2]);
					}
				} else if(nodeList.item(index).getLocalName().equals(strings[5])) {
					Node sourceNode = nodeList.item(index);
					UrlElement sourceElem = UrlElement.parse(sourceNode);
					try {
						uriPair.setSourceUri(sourceElem.getUri());
					} catch (URISyntaxException ed) {
						throw new XmlException(strings[4] + sourceElem + strings[1] + strings[2]);
					}
				}
			}
			index++;
		}
		if (nodeList.getLength() == 0) {
			throw new XmlException(strings[6]);
		}
		return uriPair;
	}

}
