/*
 * Holds binary content for an XML element and converts it to and from Base64 text through
 * PublicProvider. fromNode builds an instance from a DOM node: it reads the URI and MIME-type
 * attributes and decodes the first child's value into data. serialize writes the element back out
 * through XmlWriter. Raw bytes in data win over the header text inherited from BaseElement:
 * getHeader derives its text from data, while getData falls back to decoding the header when data
 * is null. Element and attribute names come from labels, which the static initializer fills once.
 */
package pl.com.galmelix.xml.model;

import java.io.File;
import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class BinaryData extends BaseElement {

	/**
	 * Seven values that decode cycles through, one per character position modulo 7.
	 */
	private static final int[] MASK = {123, 113, 82, 35, 122, 101, 64};

	private static final String[] labels = new String[7];

	static {
		// The second call starts filling labels at the index this call returns, so the two packed
		// strings fill the table in order.
		int next = decode("", 12, 2, labels, 0);
		decode("", 41, 108, labels, next);
	}

    @Override
    public byte[] serialize(String encoding, String charsetName) {
        try {
            XmlWriter xw = new XmlWriter(encoding, charsetName);
            xw.writeIndented(labels[0]);
            if (getMimeType() != null)
                xw.writeAttribute(labels[6], getMimeType());
            if (getUri() != null) {
                // Only the last path segment is written, so a URI path /docs/a.pdf gives a.pdf.
                File file = new File(uri.getPath());
                String fileName = file.getName();
                xw.writeAttribute(labels[4], fileName);
            }
            xw.writeBlankLine(active);
            // binary data takes precedence over textual content
            if (data != null) {
                // Bytes are Base64-encoded and escaped, while the inherited header is written as
                // raw bytes in charsetName.
                xw.writeEscaped(new PublicProvider().binToB64(data));
            } else if (header != null) {
                xw.writeBytes(header.getBytes(charsetName));
            }
            xw.writeOpenTag(labels[2]);
            return xw.getOutput();
        } catch (Exception e) {
    		e.printStackTrace();
    		return new byte[0];
        }
    }
    
	private byte[] data = null;
	private String mimeType = null;
	private URI uri = null;

	public BinaryData(byte[] data) {
		this.data = data;
	}

	public BinaryData() {
	}

	@Override
	public String getHeader() {
		// If encoding fails, the error is printed and an empty string is returned.
		try {
			return new PublicProvider().binToB64(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public byte[] getData() {
		if (data == null) {
			// With no bytes set, the inherited header is read as Base64. The decoded result is not
			// stored, so each call decodes again. The method returns null when the header is empty
			// or fails to decode.
			String header = super.getHeader();
			if (!StringUtil.isEmpty(header))
				try {
					return new PublicProvider().b64ToBin(header);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return null;
		}
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public static BinaryData fromNode(Node node) throws XmlException {
		try {
			// A node whose local name is not labels[2] raises XmlException with labels[5] as its
			// message.
			if (node.getLocalName().equals(labels[2])) {
				BinaryData data = new BinaryData();
				data.setNode(node);
				NamedNodeMap attributes = node.getAttributes();
				Node uriNode = attributes.getNamedItem(labels[3]);
                String uri;
                try {
                    if (uriNode != null) {
                    	uriNode = attributes.getNamedItem(labels[3]);
                    	uri = uriNode.getNodeValue();
                    	if (!StringUtil.isEmpty(uri))
                        	data.setUri(new URI(uri));
                    }
                } catch (java.net.URISyntaxException e) {
                	throw new XmlException(e.getMessage(), e);
                }
				Node mimeType = attributes.getNamedItem(labels[1]);
                String mimeTypeStr = labels[1];
                if (mimeType != null)
					data.setMimeType(attributes.getNamedItem(mimeTypeStr).getNodeValue());
				// Only the first child is decoded. With no child, data stays null and the header
				// becomes empty, so getData returns null.
				Node dataNode = node.getChildNodes().item(0);
				if (dataNode != null) {
					data.setData(new PublicProvider().b64ToBin(dataNode.getNodeValue()));
				} else {
					data.setHeader("");
				}
				return data;
			} else
				throw new XmlException(labels[5]);
		} catch (Exception e) {
			// Every failure, including the exceptions thrown above, is rethrown as a new
			// XmlException that carries only the message.
			throw new XmlException(e.getMessage());
		}
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * Unmasks the length-prefixed chunks of a packed string into target,
	 * starting at offset; returns the next free index.
	 */
	private static int decode(String packed, int firstLength, int key, String[] target, int offset) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				// Each character is XORed with key ^ MASK[i % 7]. For example, with key 2 and i =
				// 1 the mask is 2 ^ 113 = 115.
				chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
				i++;
			} while (i < chars.length);
			target[offset++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return offset;
			// After each chunk, the next character gives the length of the following chunk and is
			// then skipped.
			length = packed.charAt(pos);
			pos++;
		}
	}

}
