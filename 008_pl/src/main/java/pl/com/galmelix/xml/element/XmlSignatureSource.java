/*
 * Parses a DOM element into four optional sub-objects plus a URI taken from an attribute, and
 * writes them back as XML bytes. parse picks each sub-object by the child's local name. serialize
 * emits the start tag, the URI attribute, then the sub-objects in a fixed order, and finally the
 * tag from STRINGS[9]. The shared FeatureFlags switch decides, in both directions, which parts are
 * read and written.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model3.DigestMethod;
import pl.com.galmelix.xml.model3.Encoding;
import pl.com.galmelix.xml.model3.LastModified;
import pl.com.galmelix.xml.model3.Record;

public class XmlSignatureSource extends XmlBase {
	private LastModified parser = null;
	private Record itemElement = null;
	private Encoding listGroup = null;
	private DigestMethod listNode = null;
	private URI uri = null;

	public LastModified getParser() {
		return parser;
	}

	public void setParser(final LastModified value) {
		parser = value;
	}

	public DigestMethod getListNode() {
		return listNode;
	}

	public void setListNode(final DigestMethod value) {
		listNode = value;
	}

	public Encoding getListGroup() {
		return listGroup;
	}

	public void setListGroup(final Encoding value) {
		listGroup = value;
	}

	public Record getItemElement() {
		return itemElement;
	}

	public void setItemElement(final Record value) {
		itemElement = value;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(final URI value) {
		uri = value;
	}

	public byte[] serialize(final String prefix, final String space, final String encoding) {
		boolean disabled = FeatureFlags.isDisabled();
		XmlWriter writer = new XmlWriter(space, encoding);

		writer.writeIndented(prefix + STRINGS[2]);

		// uri has no null check, so it must be set before serialize runs; parse sets it only when
		// the flag is on and the STRINGS[0] attribute is present.
		String uriText = uri.toASCIIString();

		final String value = uriText.replace("", STRINGS[6]);
		writer.writeAttribute(STRINGS[8], value);
		writer.writeBlankLine(dirty);
		// The first three sub-objects are written only with the flag on and only when set; the
		// DigestMethod at the end is written whenever it is non-null.
		if (!disabled) {
			if (parser != null) {
				writer.writeRawBytes(parser.serialize(prefix, space + "", encoding));
			}
		}
		if (!disabled) {
			if (itemElement != null) {
				writer.writeRawBytes(itemElement.serialize(prefix, space + "", encoding));
			}
		}
		if (!disabled) {
			if (listGroup != null) {
				writer.writeRawBytes(listGroup.serialize(prefix, space + "", encoding));
			}
		}
		if (listNode != null) {
			writer.writeRawBytes(listNode.serialize(prefix, space + "", encoding));
		}
		writer.writeOpenTag(prefix + STRINGS[9]);
		return writer.getOutput();
	}

	public static XmlSignatureSource parse(final Node node, final int level) throws XmlException {
		final XmlSignatureSource retval = new XmlSignatureSource();

		retval.setNode(node);
		boolean disabled = FeatureFlags.isDisabled();
		retval.setIndex(level);

		NamedNodeMap attributes = node.getAttributes();
		Node valueNode = null;
		// The presence of the STRINGS[0] attribute decides whether a URI is read, but the value
		// comes from the STRINGS[8] attribute, which must then exist.
		valueNode = attributes.getNamedItem(STRINGS[0]);

		// children are read from the attribute node only when the flags are disabled
		Node source = valueNode;
		if (!disabled) {
			if (valueNode != null) {
				String uriValue = attributes.getNamedItem(STRINGS[8]).getNodeValue();
				// Only values containing STRINGS[4] have every STRINGS[6] removed before parsing.
				if (uriValue.contains(STRINGS[4])) {
					uriValue = uriValue.replace(STRINGS[6], "");
				}
				try {
					retval.setUri(new URI(uriValue));
				} catch (URISyntaxException exception) {
					// The four-argument URI constructor takes the text as a path and quotes
					// characters that the single-string parser rejects; only if that also fails is
					// the error rethrown as XmlException, keeping the cause.
					try {
						retval.setUri(new URI(null, null, uriValue, null));
					} catch (URISyntaxException inner) {
						throw new XmlException(inner.getMessage(), inner);
					}
				}
			}
			// With the flag on, children come from the element itself; with it off, they come from
			// the attribute node.
			source = node;
		}

		NodeList children = source.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			String tag = children.item(i).getLocalName();
			if (!disabled) {
				if (tag == null) {
					continue;
				}
				tag = children.item(i).getLocalName();
			}
			// With the flag on, each child is tested in turn against STRINGS[7], [3], [1] and [5],
			// which map to LastModified, Record, Encoding and DigestMethod; a repeated tag
			// overwrites the earlier result.
			boolean matches = tag.equals(STRINGS[7]);
			if (!disabled) {
				if (matches) {
					LastModified element = LastModified.parse(children.item(i), level);
					retval.setParser(element);
				}
				matches = children.item(i).getLocalName().equals(STRINGS[3]);
			}
			if (!disabled) {
				if (matches) {
					Record element = Record.parse(children.item(i), level);
					retval.setItemElement(element);
				}
				matches = children.item(i).getLocalName().equals(STRINGS[1]);
			}
			if (!disabled) {
				if (matches) {
					Encoding element = Encoding.parse(children.item(i), level);
					retval.setListGroup(element);
				}
				matches = children.item(i).getLocalName().equals(STRINGS[5]);
			}
			// With the flag off, matches still holds the STRINGS[7] test, so that tag yields a
			// DigestMethod, and the loop stops after the first child.
			if (matches) {
				DigestMethod element = DigestMethod.parse(children.item(i), level);
				retval.setListNode(element);
			}
			if (disabled) {
				break;
			}
		}

		return retval;
	}

	public static final String SUFFIX;
	private static final String[] STRINGS;

	static {
		// decodes the string table: length-prefixed parts of two blobs, each XOR-ed with its own key
		String[] values = new String[10];
		int BUCKET = 0;
		String VALUE = "";
		int offset = ("").length();
		int PART_SIZE = 15;
		int key = 6;
		boolean secondBlob = false;
		int pos = -1;
		while (true) {
			pos++;
			String part = VALUE.substring(pos, pos + PART_SIZE);
			char[] array = part.toCharArray();
			int index = 0;
			do {
				array[index] = (char) (array[index] ^ (key ^ (index % 7 == 0 ? 110
						: index % 7 == 1 ? 72 : index % 7 == 2 ? 75 : index % 7 == 3 ? 39
								: index % 7 == 4 ? 27 : index % 7 == 5 ? 22 : 116)));
				index++;
			} while (index < array.length);
			values[BUCKET++] = new String(array).intern();
			pos += PART_SIZE;
			// Later part lengths are read from the character right after each part, and the second
			// blob restarts at pos -1 with length 15 and key 54.
			if (pos < offset) {
				PART_SIZE = VALUE.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			VALUE = ("");
			offset = VALUE.length();
			PART_SIZE = 15;
			key = 54;
			pos = -1;
		}
		STRINGS = values;
		SUFFIX = STRINGS[9];
	}
}
