/*
 * Writes a signature element as bytes and reads one back from a DOM node. encodeXML opens the
 * element, adds an optional reference-id attribute, then appends the nested signed data, key info,
 * payload and signing-result bytes, and closes with ELEMENT_NAME. decode fills the same fields by
 * matching each child's local name against the STRINGS table. That table is built once in the
 * static initializer. Most of both methods, and of SignaturePayload, runs only while the shared
 * static cache array is non-null.
 */
package pl.com.galmelix.xml.tasks.binary;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SigningResult;

public class SignatureItem extends AbstractSigningItem {
	/**
	 * Assigned from STRINGS[2] during class initialisation; encodeXML also writes it as the
	 * closing tag.
	 */
	static public final String ELEMENT_NAME;
	private String referenceId = null;
	private Payload keyInfo = null;
	private SignaturePayload payload = null;
	private SignedData signedData = null;

	public static void setCache(final String[] s) {
		cachedStrings = s;
	}

	public static String[] getCache() {
		return cachedStrings;
	}

	private static final String[] STRINGS;
	/**
	 * Shared by every instance and read by SignaturePayload through getCache; the shown code only
	 * tests whether it is null and never reads its entries.
	 */
	private static String[] cachedStrings;
	
	static {
		String[] strs = new String[9];

		{
			// Two encoded sources of length-prefixed segments, each XOR-decoded with its own key and a 7-step mask
			final int[] mask = {39, 34, 13, 46, 103, 93, 107};
			int index = 0;
			String argument = "";
			int keyLen = argument.length();
			char keyInc = '\r';
			int keyPos = -1;
			int key = 14;
			boolean last = false;
			// Setting a non-null array during class initialisation turns on the cache-gated
			// branches before any encode or decode call.
			setCache(new String[4]);
			l: while (true) {
				// The pre-increment skips the character that holds the segment length, so the
				// substring starts just after it and is keyInc characters long.
				final char[] chars = argument.substring( ++keyPos, keyPos + keyInc).toCharArray();
				int n = 0;
				do {
					// The mask index wraps every seven characters, so the eighth character reuses
					// mask[0] combined with the current key.
					chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
					n++;
				} while (n < chars.length);
				strs[index++] = new String(chars).intern();
				// When the first source runs out, decoding switches to the second source with a
				// new key and first length; running out again ends the loop.
				if ((keyPos += keyInc) < keyLen) {
					keyInc = argument.charAt(keyPos);
				} else if (!last) {
					argument = "";
					keyLen = argument.length();
					keyInc = '\u0011';
					keyPos = -1;
					key = 98;
					last = true;
				} else {
					break l;
				}
			}
			STRINGS = strs;
		}

		ELEMENT_NAME = STRINGS[2];
	}
	
	public SignaturePayload getPayload() {
		return payload;
	}

	public void setPayload(SignaturePayload payload) {
		this.payload = payload;
	}

	public Payload getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(Payload keyInfo) {
		this.keyInfo = keyInfo;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public byte[] encodeXML(String prefix, String separator) {
		final String[]	strings = getCache();
		XmlWriter xw = new XmlWriter(prefix, separator);
		xw.writeIndented(STRINGS[8]);
		if (strings != null) {
			if( referenceId != null) {
				xw.writeAttribute(STRINGS[3], referenceId);
			}
			xw.writeBlankLine(modified);
		}
		if( strings != null) {
			if( signedData != null) {
				xw.writeRawBytes( signedData.encodeXML( prefix + "", separator));
			}
		}
		if (strings != null) {
			if (keyInfo != null) {
				xw.writeRawBytes(keyInfo.encodeContent(prefix + "", separator));
			}
			// The payload has no null check here, so it must be set before encoding while the
			// cache is non-null.
			xw.writeRawBytes(payload.serialize(prefix + "", separator));
		}
		if( signingResult != null) {
			xw.writeRawBytes(signingResult.encodeXML(prefix + "", separator));
		}
		xw.writeOpenTag(STRINGS[2]);
		byte[] bytes = xw.getOutput();
		// Replaces the cache with a fresh non-null array when NodeHolder reports no instances, so
		// later calls keep taking the gated branches.
		if (NodeHolder.getInstances() == null) {
			setCache(new String[5]);
		}
		return bytes;
	}
	
	public static SignatureItem decode(Node node) throws XmlException {
		final String[] strings = getCache();
		SignatureItem sItem = new SignatureItem();
		sItem.setNode(node);
		NamedNodeMap attr = node.getAttributes();
		Node attrItem = attr.getNamedItem(STRINGS[4]);
		Node parent = attrItem;
		if(strings != null) {
			if( attrItem != null) {
				sItem.setReferenceId(attr.getNamedItem(STRINGS[3]).getNodeValue());
			}
			parent = node;
		}
		NodeList nodeList = parent.getChildNodes();
		// Children whose local name is null are skipped, unknown names are ignored, and a repeated
		// child name overwrites the earlier value.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if(strings == null) {
				break;
			}
			String localName = nodeList.item(i).getLocalName();
			if( localName == null) {
				continue;
			}
			if (localName.equals(STRINGS[6])) {
				sItem.setSignedData(SignedData.decode(nodeList.item(i)));
			} else if (localName.equals(STRINGS[7])) {
				sItem.setKeyInfo(Payload.parse(nodeList.item(i)));
			} else if (localName.equals(STRINGS[0])) {
				sItem.setSigningResult(SigningResult.decode(nodeList.item(i)));
			} else if (localName.equals(STRINGS[5])) {
				sItem.setPayload(SignaturePayload.decode(nodeList.item(i)));
			}
		}
		// An element with no child nodes is rejected only after the loop, with the message taken
		// from STRINGS[1].
		if (nodeList.getLength() == 0) {
			throw new XmlException(STRINGS[1]);
		}
		return sItem;
	}
	
	public SignedData getSignedData() {
		return signedData;
	}

	public void setSignedData(SignedData signedData) {
		this.signedData = signedData;
	}
	
	private static XmlException rethrow(XmlException exception) {
		return exception;
	}

}
