package pl.com.galmelix.xml.tasks.binary;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class SignaturePayload extends DataObject {
	
	private Base64Content timestamp = null;
	
	static public final String TYPE_NAME;

	private static final String[] strings;
	
	static {
		String[] strs = new String[6];

		{
			// Two encoded sources of length-prefixed segments, each XOR-decoded with its own key and a 7-step mask
			final int[] mask = {102, 40, 64, 1, 95, 119, 22};
			int index = 0;
			String argument = "";
			int keyLen = argument.length();
			char keyInc = '\u0003';
			int keyPos = -1;
			int key = 19;
			boolean last = false;
			l: while (true) {
				final char[] chars = argument.substring( ++keyPos, keyPos + keyInc).toCharArray();
				int n = 0;
				do {
					chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
					n++;
				} while (n < chars.length);
				strs[index++] = new String(chars).intern();
				if ((keyPos += keyInc) < keyLen) {
					keyInc = argument.charAt(keyPos);
				} else if (!last) {
					argument = "";
					keyLen = argument.length();
					keyInc = '.';
					keyPos = -1;
					key = 65;
					last = true;
				} else {
					break l;
				}
			}
			strings = strs;
		}

		TYPE_NAME = strings[3];
	}

	public Base64Content getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Base64Content timestamp) {
		this.timestamp = timestamp;
	}

	public byte[] serialize(String prefix, String separator) {
		String[]	strings = SignatureItem.getCache();
		XmlWriter	xw = new XmlWriter(prefix, separator);
		if( strings != null) {
			xw.writePrefixed(SignaturePayload.strings[5], modified);
			// binary content takes precedence over the URI reference
			if(base64Binary != null) {
				xw	.writeRawBytes( base64Binary.encodeXML( prefix + "", separator));
			} else {
				xw.writeRawBytes( uri.encodeXML( prefix + "", separator));
			}
		} else {
			xw.writeRawBytes( uri.encodeXML( prefix + "", separator));
		}
		xw.writeRawBytes(timestamp.encodeValue(prefix + "", separator));
		xw
		.writeOpenTag(SignaturePayload.strings[3]);
		return xw.getOutput(); 
	}
	
	public static SignaturePayload decode(Node node) throws XmlException {
		SignaturePayload payload = new SignaturePayload();
		final String []	strs = SignatureItem.getCache();
		payload.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if( strs == null)
				break;
			String localName = nodeList.item(i).getLocalName();
			if (localName == null)
				continue;
			if (localName.equals(strings[0])) {
				payload. setURI( URI.decode(
					nodeList.item(i)
					));
			} else if(localName.equals(strings[1])) {
				payload.setBase64Binary( Base64Binary.decode(
				nodeList.item(i)));
			} else if(localName.equals(strings[2]))
				payload.setTimestamp(
					Base64Content.parse(
						nodeList.item(i)));
		}

		if (nodeList.getLength() == 0) throw new XmlException(strings[4]);

		return payload;
	}
	
	private static XmlException rethrow(XmlException exception) {
		return exception;
	}

}
