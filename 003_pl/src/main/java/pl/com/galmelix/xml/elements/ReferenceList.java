/*
 * Models an XML element that holds a list of URIs and a list of attachment elements, read from a
 * DOM node and written back out as bytes. parse walks the node's children and sorts them by local
 * name into the two lists, while one shared list of URIs rejects any URI seen twice across both
 * kinds. write emits a prefixed start using the inherited active value, then every URI, then every
 * attachment, then labels[2]. The static labels array supplies the element names and error texts.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ReferenceList extends XmlNodeHolder {
	/**
	 * Ten strings filled once by the static block: labels[0] and labels[1] are the child names
	 * matched in parse, labels[2] is this element's name, and the rest feed write and the error
	 * messages.
	 */
	private static final String[] labels;
	static {
		final String[] x = new String[10];
		// The first call returns the next free index, so the second call appends its strings after
		// it instead of overwriting them.
		int count = decrypt(x, 0, "", 12, 23);
		decrypt(x, count, "", 42, 117);
		labels = x;
	}

	public static final String elementName = labels[2];

	/**
	 * setUris copies into this same list, so a list taken earlier from getUris stays current;
	 * setReferences swaps in a new list, so an earlier getReferences result is left detached.
	 */
	private ArrayList<URI> uris = new ArrayList<URI>();
	private ArrayList<AttachmentElement> references = new ArrayList<AttachmentElement>();

	// Splits the data into length-prefixed segments and XOR-decodes each one
	// with the key combined with a positional mask.
	private static int decrypt(String[] target, int index, String data,
			int segmentLength, int key) {
		int length = data.length();
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength)
					.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 49;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 53;
					break;
				}
				// The mask repeats every seven characters within a segment, so index 8 uses case 1
				// (97), exactly as index 1 does.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length)
				return index;
			// The char at position gives the next segment's length; the increment at the loop top
			// then skips past it.
			segmentLength = data.charAt(position);
		}
	}

	public List<URI> getUris() {
		return uris;
	}

	private void setUris(List<URI> uris) {
		this.uris.clear();
		this.uris.addAll(uris);
	}

	public ArrayList<AttachmentElement> getReferences() {
		return references;
	}

	private void setReferences(ArrayList<AttachmentElement> references) {
		this.references = references;
	}

	public byte[] write(String prefix, String spacePrefix) {
		XmlWriter xmlWriter = new XmlWriter(prefix, spacePrefix);

		xmlWriter.writePrefixed(labels[5], this.active);

		for (int i = 0; i < uris.size(); i++) {
			ElementUri elementUri = new ElementUri();
			elementUri.setHeader(uris.get(i).toASCIIString());
			xmlWriter.writeRawBytes(elementUri.decodeBytes(prefix, spacePrefix));
		}

		for (int i = 0; i < references.size(); i++) {
			// Only the header and URI are copied into a fresh element, so any other state on the
			// stored element is not written.
			AttachmentElement attachmentElement = new AttachmentElement();
			attachmentElement.setHeader(references.get(i)
					.getHeader());
			attachmentElement.setUri(references.get(i).getUri());
			xmlWriter.writeRawBytes(attachmentElement.encode(prefix,
					spacePrefix));
		}

		xmlWriter.writeOpenTag(labels[2]);

		return xmlWriter.getOutput();
	}

	public static ReferenceList parse(Node node) throws XmlException {
		ReferenceList refList = new ReferenceList();
		refList.setNode(node);
		NodeList nodes = node.getChildNodes();
		ArrayList<URI> uris = new ArrayList<URI>();
		ArrayList<AttachmentElement> references = new ArrayList<AttachmentElement>();
		ElementUri elementUri;
		// uris keeps only URI children, in document order, while uriSet spans both kinds; a URI
		// child equal to a later attachment's URI throws the labels[9] message.
		ArrayList<URI> uriSet = new ArrayList<URI>();

		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();

			if (name != null) {
				if (name.equals(labels[1])) {
					elementUri = ElementUri.fromNode(nodes.item(i));
					// toUri can throw URISyntaxException, which is rethrown as an XmlException
					// naming the element.
					try {
						uris.add(elementUri.toUri());
						if (!uriSet.contains(elementUri.toUri()))
							uriSet.add(elementUri.toUri());
						else
							throw new XmlException(labels[4] + elementUri + labels[6] + labels[2]);
					} catch (URISyntaxException e) {
						throw new XmlException(labels[8] + elementUri + labels[3] + labels[2]);
					}
				} else if (nodes.item(i).getLocalName().equals(labels[0])) {
					AttachmentElement attachmentElement = AttachmentElement
							.fromNode(nodes.item(i));
					URI attUri = attachmentElement.getUri();
					// Attachments without a URI are accepted and never count as duplicates.
					if (attUri != null) {
						if (!uriSet.contains(attUri))
							uriSet.add(attUri);
						else
							throw new XmlException(labels[9] + attUri + labels[3] + labels[2]);
					}
					references.add(attachmentElement);
				}
			}
		}

		refList.setUris(uris);
		refList.setReferences(references);

		// Checked only after the loop, so a node whose children are all text still passes with
		// both lists empty.
		if (nodes.getLength() == 0)
			throw new XmlException(labels[7]);
		return refList;
	}

}
