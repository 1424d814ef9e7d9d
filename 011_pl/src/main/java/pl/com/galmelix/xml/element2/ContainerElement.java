/*
 * Models an envelope element read from a DOM node. fromNode wraps the node and scans its children
 * for the first one whose local name matches one of two string-table entries, then stores it as
 * key info or as encrypted data. toBytes hands serialisation to the inherited buildMessage, using
 * a tag taken from the same table. The table is built once in the static initialiser, and ROOT_TAG
 * exposes one of its entries. Child reading depends on PanelElement's shared table being non-null,
 * and a node with no children is rejected with an XmlException.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.AbstractEnvelope;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.UriResource;
import pl.com.galmelix.xml.XmlException;

public class ContainerElement extends AbstractEnvelope {
	public static final String ROOT_TAG;
	private static final String[] strings;
	static {
		// Decodes the string table: two encoded blocks, each split into length-prefixed chunks
		final String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\f';
		int pos = -1;
		int key = 77;
		boolean lastBlock = false;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 94;
					break;
				case 4:
					mask = 118;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 6;
					break;
				}
				// Each character is XORed with the key combined with a mask picked by its position
				// modulo 7, so the mask pattern repeats every seven characters.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// pos moves past the chunk just read, and the character there gives the next chunk's
			// length; the pos++ at the loop top then skips that length character.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second pass reuses the loop with its own data, first chunk length and key, and
			// lastBlock stops the loop when that pass ends.
			lastBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\r';
			pos = -1;
			key = 69;
		}
		strings = decoded;
		ROOT_TAG = strings[1];
	}

	/**
	 * Returns the exception unchanged so a catch block can write throw passThrough(ex).
	 */
	private static XmlException passThrough(final XmlException ex) {
		return ex;
	}

	public ContainerElement() {
	}

	@Override
	public byte[] toBytes(final String s, final String s2) {
		return this.buildMessage(ContainerElement.strings[3], s, s2);
	}

	public static ContainerElement fromNode(final Node node) throws XmlException {
		final String[] stringTable = PanelElement.getStringTable();
		final ContainerElement containerElement = new ContainerElement();
		containerElement.setNode(node);
		final NodeList childNodes = node.getChildNodes();
		try {
			// without a string table no child elements are read
			if (stringTable != null) {
				// reading stops at the first recognised child element
				for (int i = 0; i < childNodes.getLength(); i++) {
					final String localName = childNodes.item(i).getLocalName();
					// Children with no local name, such as text nodes, are skipped.
					if (localName == null) {
						continue;
					}
					// Key info is tested before encrypted data, but whichever of the two appears
					// first ends the loop, so only one of them is ever read.
					if (localName.equals(ContainerElement.strings[4])) {
						final UriResource keyInfo = UriResource.fromNode(childNodes.item(i));
						containerElement.setKeyInfo(keyInfo);
						break;
					}
					if (childNodes.item(i).getLocalName().equals(ContainerElement.strings[0])) {
						containerElement.setEncryptedData(EncodedDataElement.fromNode(childNodes.item(i)));
						break;
					}
				}
			}
			// This check runs after the scan, so an empty node throws even when the string table
			// is null, while a node with only text children passes.
			if (childNodes.getLength() == 0) {
				throw new XmlException(ContainerElement.strings[2]);
			}
			return containerElement;
		} catch (XmlException ex) {
			throw passThrough(ex);
		}
	}
}
