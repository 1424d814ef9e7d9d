package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Resource extends XmlNodeBase {

	public static final String TAG;
	private Content label = null;

	private ContentElement style = null;

	private TagList tags = null;
	private OptionList options = null;

	private URI uri = null;

	private static final String[] strings;

	// decodes the string table: each block is a run of parts, every part
	// after the first prefixed by its length
	static {
		final String[] decoded = new String[10];
		int count = 0;
		final String[] blocks = { "", "" };
		final char[] firstLengths = { '\u0010', '\u000f' };
		final int[] keys = { 123, 96 };
		for (int block = 0; block < blocks.length; block++) {
			final String encrypted = blocks[block];
			char partLength = firstLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				final char[] chars = encrypted.substring(pos, pos + partLength)
						.toCharArray();
				int n = 0;
				do {
					int mask;
					switch (n % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 35;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 91;
						break;
					}
					chars[n] = (char) (chars[n] ^ (keys[block] ^ mask));
					n++;
				} while (n < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= encrypted.length()) {
					break;
				}
				partLength = encrypted.charAt(pos);
			}
		}
		strings = decoded;
		TAG = strings[0];
	}

	public Content getLabel() {
		return (label);
	}

	public void setLabel(final Content label) {
		this.label = label;
	}

	public OptionList getOptions() {
		return (options);
	}

	public void setOptions(final OptionList options) {
		this.options = options;
	}

	public TagList getTags() {
		return (tags);
	}

	public void setTags(final TagList tags) {
		this.tags = tags;
	}

	public ContentElement getStyle() {
		return (this.style);
	}

	public void setStyle(final ContentElement e) {
		this.style = e;
	}

	public URI getUri() {
		return (uri);
	}

	public void setUri(final URI uri) {
		this.uri = uri;
	}

	public byte[] serialize(final String dd, final String charsetname,
			final String xmlv) {

		final XmlWriter w = new XmlWriter(charsetname, xmlv);
		w.writeIndented(dd + strings[1]);

		final String prefix = BaseElement.getPrefix();
		final String uriText = this.uri.toASCIIString()
				.replace("", strings[7]);

		w.writeAttribute(strings[8], uriText);
		w.writeBlankLine(valid);

		if (prefix == null) {
			if (this.label != null) {
				w.writeRawBytes(this.label.toBytes(dd, charsetname + "",
						xmlv));
			}
		}
		if (prefix == null) {
			if (this.style != null) {
				w.writeRawBytes(this.style.serializeWith(dd, charsetname + "",
						xmlv));
			}
		}
		if (prefix == null) {
			if (this.tags != null) {
				w.writeRawBytes(this.tags.serialize(dd, charsetname + "",
						xmlv));
			}
		}
		if (this.options != null) {
			w.writeRawBytes(this.options.serialize(dd, charsetname + "", xmlv));
		}

		w.writeOpenTag(dd + strings[0]);

		return (w.getOutput());
	}

	public static Resource parse(final Node knot, final int nr)
			throws XmlException {

		final String prefix = BaseElement.getPrefix();

		final Resource r = new Resource();

		r.setNode(knot);
		r.setIndex(nr);

		NamedNodeMap atts = knot.getAttributes();
		Node att = atts.getNamedItem(strings[5]);

		// with a prefix set, the children are read from the attribute node
		Node parent;
		if (prefix != null) {

			parent = att;

		} else {

			if (att != null) {

				final String value = atts.getNamedItem(strings[8]).getNodeValue();

				String uriValue;
				if (value.contains(strings[4])) {

					uriValue = value.replace(strings[7], "");

				} else {

					uriValue = value;
				}

				try {

					r.setUri(new URI(uriValue));

				} catch (final URISyntaxException e1) {
					try {

						r.setUri(new URI(null, null, uriValue, null));

					} catch (final URISyntaxException e2) {

						throw new XmlException(e2.getMessage(), e2);
					}
				}
			}

			parent = knot;
		}

		final NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {

			final String localName = nl.item(i).getLocalName();
			if (prefix == null && localName == null) {
				continue;
			}

			boolean matches = localName.equals(strings[3]);

			if (prefix == null) {

				if (matches) {
					r.setLabel(Content.parse(nl.item(i), nr));
				}

				matches = nl.item(i).getLocalName().equals(strings[6]);
				if (matches) {
					r.setStyle(ContentElement.parse(nl.item(i), nr));
				}

				matches = nl.item(i).getLocalName().equals(strings[9]);
				if (matches) {
					r.setTags(TagList.parse(nl.item(i), nr));
				}

				matches = nl.item(i).getLocalName().equals(strings[2]);
			}

			if (matches) {
				r.setOptions(OptionList.parse(nl.item(i), nr));
			}

			if (prefix != null) {
				break;
			}
		}

		return (r);
	}

}
