/*
 * Builds a site document model from a DOM element. Each child element is sent, by its local name,
 * to the parser for that part, and the result is stored through a setter. The DocumentParts
 * getters then expose the parts. Tag names come from a table built once in the static initializer,
 * using the same chunk-and-XOR scheme as EntryList but with this class's own MASK and keys. When
 * Util.getFlags returns non-null, fromNode reads only tagNames[5] children and parses them as
 * Version rather than Header. If a tag appears more than once, the last value parsed wins, and a
 * part whose tag never appears stays null.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class SiteDocument extends NodeBase implements DocumentParts {

	public static final String ROOT_TAG;
	private static final String[] tagNames;

	/**
	 * This mask differs from EntryList's, so the same unpack code gives a different name table.
	 */
	private static final int[] MASK = { 67, 126, 107, 79, 98, 97, 82 };

	static {
		// Twelve slots are filled by two unpack calls. ROOT_TAG takes index 6, but fromNode checks
		// the root element against index 9.
		final String[] decoded = new String[12];
		final int count = unpack(decoded, 0, "", '\u0012', 96);
		unpack(decoded, count, "", '\u0016', 92);
		tagNames = decoded;
		ROOT_TAG = tagNames[6];
	}

	// Splits a packed string into length-prefixed chunks and decodes each one into out
	private static int unpack(final String[] out, int count, final String packed, int length, final int key) {
		int pos = 0;
		while (true) {
			out[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// Each length character is consumed before the next chunk, which starts at the updated
			// pos.
			length = packed.charAt(pos++);
		}
	}

	/**
	 * The result is interned, so equal names decoded in different classes share one String
	 * instance.
	 */
	private static String decode(final String chunk, final int key) {
		final char[] chars = chunk.toCharArray();
		int j = 0;
		do {
			chars[j] = (char) (chars[j] ^ (key ^ MASK[j % 7]));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}

	private ConfigBlock metadata;
	private Header header;
	private Description description;
	private Extras extras;
	private TextElement images;
	private EntryList entries;
	/**
	 * Written by setIndex and read by getIndex2, whose names do not match.
	 */
	private Metadata index2;
	private Navigation navigation;
	private Version version;

	@Override
	public ConfigBlock getMetadata() { return this.metadata; }
	public void setMetadata(final ConfigBlock value) { this.metadata = value; }

	@Override
	public Header getHeader() { return this.header; }
	public void setHeader(final Header value) { this.header = value; }

	@Override
	public Description getDescription() { return this.description; }
	public void setDescription(final Description value) { this.description = value; }

	@Override
	public Extras getExtras() { return this.extras; }
	public void setExtras(final Extras value) { this.extras = value; }

	@Override
	public TextElement getImages() { return this.images; }
	public void setImages(final TextElement value) { this.images = value; }

	@Override
	public EntryList getEntries() { return this.entries; }
	public void setEntries(final EntryList value) { this.entries = value; }

	@Override
	public Metadata getIndex2() { return this.index2; }
	public void setIndex(final Metadata value) { this.index2 = value; }

	@Override
	public Navigation getNavigation() { return this.navigation; }
	public void setNavigation(final Navigation value) { this.navigation = value; }

	@Override
	public Version getVersion() { return this.version; }
	public void setVersion(final Version value) { this.version = value; }

	public static SiteDocument fromNode(final Node node) throws Exception {
		final String[] flags = Util.getFlags();
		// The root name check runs whether or not flags are set, unlike in EntryList.fromNode, and
		// a mismatch throws with tagNames[1] as the message.
		if (!node.getLocalName().equals(SiteDocument.tagNames[9])) {
			throw new XmlEngineException(SiteDocument.tagNames[1]);
		}
		final SiteDocument document = new SiteDocument();
		final NodeList children = node.getChildNodes();
		// with flags set, the first child is read before the bounds check
		boolean skipCheck = flags != null;
		for (int i = 0; skipCheck || i < children.getLength(); i++) {
			skipCheck = false;
			final Node child = children.item(i);
			final String localName = child.getLocalName();
			if (flags != null) {
				// with flags set, only tagNames[5] children are read, as the version
				if (localName.equals(SiteDocument.tagNames[5])) {
					document.setVersion(Version.fromNode(child));
				}
				continue;
			}
			// Only the unflagged path reaches this point, so text and other nameless children are
			// skipped here.
			if (localName == null) {
				continue;
			}
			// Each known name fills one part. tagNames[5] gives Header on this path, and
			// tagNames[11] gives Version. Children with any other name are ignored.
			if (localName.equals(SiteDocument.tagNames[5])) {
				final Header header = Header.fromNode(child);
				document.setHeader(header);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[7])) {
				final Description description = Description.fromNode(child);
				document.setDescription(description);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[8])) {
				final Extras extras = Extras.fromNode(child);
				document.setExtras(extras);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[0])) {
				final TextElement images = TextElement.parse(child);
				document.setImages(images);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[4])) {
				// EntryList checks the child's name again against its own table, so a mismatch
				// there can still throw.
				final EntryList entries = EntryList.fromNode(child);
				document.setEntries(entries);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[10])) {
				final ConfigBlock metadata = ConfigBlock.parse(child);
				document.setMetadata(metadata);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[3])) {
				final Metadata index = Metadata.parse(child);
				document.setIndex(index);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[2])) {
				// Navigation, like Header, Description, Extras and Version, is built with
				// fromNode, while the remaining parts use parse.
				final Navigation navigation = Navigation.fromNode(child);
				document.setNavigation(navigation);
			} else if (child.getLocalName().equals(SiteDocument.tagNames[11])) {
				final Version version = Version.fromNode(child);
				document.setVersion(version);
			}
		}
		return document;
	}
}
