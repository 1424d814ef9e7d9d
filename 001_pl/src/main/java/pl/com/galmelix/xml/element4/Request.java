/*
 * Models an element holding a Book, an ItemGroup, an Options and a SignedDataHolder, and converts
 * it between DOM and bytes. serialize writes a start tag, each child's bytes in a fixed order,
 * then an end tag. parse fills the fields from child elements matched by local name. Whether
 * extras and options are written or read depends on RegistryElement returning a registry.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.ItemGroup;

public class Request extends NodeBase {

	/**
	 * Taken from labels[3], the same text serialize writes as its end tag.
	 */
	public final static String tagName;

	private Book stats = null;
	private ItemGroup extras = null;
	private Options options = null;
	private SignedDataHolder notes = null;

	public SignedDataHolder getNotes() {
		return notes;
	}

	public void setNotes(SignedDataHolder notes) {
		this.notes = notes;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	public Book getStats() {
		return stats;
	}

	public void setStats(Book stats) {
		this.stats = stats;
	}

	public ItemGroup getExtras() {
		return extras;
	}

	public void setExtras(ItemGroup extras) {
		this.extras = extras;
	}

	/**
	 * The output order is stats, extras, options, notes. stats must be non-null, and with a
	 * registry options must be too; extras and notes are skipped when null.
	 */
	public byte[] serialize(String leadString, String refString, String crlfString) {
		XmlWriter xw = new XmlWriter(refString, crlfString);
		NodeBase[] vector = RegistryElement.getRegistry();

		// Serialization of start tag
		xw.writePrefixed(leadString + labels[0], valid);
		// Serialization of stats
		xw.writeRawBytes(stats.toBytes(leadString, refString + "", crlfString));
		if (vector != null) {
			if (extras != null) {
				// Serialization of extras
				xw.writeRawBytes(extras.serializeWith(leadString, refString + "", crlfString));
			}
			// Serialization of options
			xw.writeRawBytes(options.serialize(leadString, refString + "", crlfString));
		}
		if (notes != null) {
			// Serialization of notes
			xw.writeRawBytes(notes.serialize(leadString, refString + "", crlfString));
		}
		// Serialization of end tag
		xw.writeOpenTag(leadString + labels[3]);

		return xw.getOutput();
	}

	public static Request parse(Node node, int nodeIndex) throws XmlEngineException {
		NodeBase[] vector = RegistryElement.getRegistry();

		Request bean = new Request();
		bean.setNode(node);
		bean.setIndex(nodeIndex);
		NodeList nl = node.getChildNodes();

		// Unlike Packet.parse, this loop does not return on a match, so every child is checked. A
		// later child with the same name replaces an earlier one: two labels[1] children leave the
		// second's Book in stats.
		for (int idx = 0; ; idx++) {
			if (idx >= nl.getLength() && vector != null) {
				return bean;
			}
			String ln = nl.item(idx).getLocalName();
			if (ln == null && vector != null) continue;
			// With a registry, labels[1] sets stats, labels[5] extras and labels[2] options.
			// matches is then reused for the labels[4] test that sets notes.
			boolean matches = ln.equals(labels[1]);
			if (vector != null) {
				if (matches)
					bean.setStats(Book.parse(nl.item(idx), nodeIndex));
				if (nl.item(idx).getLocalName().equals(labels[5]))
					bean.setExtras(ItemGroup.parse(nl.item(idx)));
				if (nl.item(idx).getLocalName().equals(labels[2]))
					bean.setOptions(Options.parse(nl.item(idx), nodeIndex));
				matches = nl.item(idx).getLocalName().equals(labels[4]);
			}
			if (matches)
				bean.setNotes(SignedDataHolder.parse(nl.item(idx), nodeIndex));
		}
	}

	/**
	 * Holds six strings; the second decodeLabels call continues filling at the count returned by
	 * the first.
	 */
	private static final String[] labels;
	static {
		String[] decoded = new String[6];
		int count = decodeLabels(decoded, 0, "", '\u0011', 45);
		decodeLabels(decoded, count, "", '\u0013', 19);
		labels = decoded;
		tagName = labels[3];
	}

	// Decodes consecutive segments; every segment after the first is preceded by its length
	private static int decodeLabels(String[] target, int count, String encoded, int length, int key) {
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 22;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 100;
						break;
				}
				// The XOR mask is key ^ one of seven constants, chosen by position modulo 7.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			target[count++] = new String(chars).intern();
			if ((pos += length) >= encoded.length()) {
				return count;
			}
			// The char following each segment is read as the next segment's length.
			length = encoded.charAt(pos);
		}
	}
}
