/*
 * Profile turns a DOM element into up to six parts, each built by its own class's parser: Header,
 * AttributeMap, PropertyMap, StringList3, Summary and TextValue. The element's local name must be
 * TAG_NAMES[4]. Each child element is matched by local name against TAG_NAMES, and its parsed
 * result is stored through the matching setter. Children with other names are ignored. The static
 * initializer fills TAG_NAMES, and class initialization runs it before parse can be called.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Profile extends AbstractXmlNode {
	public static final String ELEMENT_NAME;
	private Header header;
	private AttributeMap body;
	private PropertyMap extra;
	private StringList3 footer;
	private Summary summary;
	private TextValue meta;
	private static final String[] TAG_NAMES;

	public TextValue getMeta() {
		return this.meta;
	}
	public void setMeta(final TextValue meta) {
		this.meta = meta;
	}
	public Summary getSummary() {
		return this.summary;
	}
	public void setSummary(final Summary summary) {
		this.summary = summary;
	}
	public StringList3 getFooter() {
		return this.footer;
	}
	public void setFooter(final StringList3 footer) {
		this.footer = footer;
	}
	public PropertyMap getExtra() {
		return this.extra;
	}
	public void setExtra(final PropertyMap extra) {
		this.extra = extra;
	}
	public AttributeMap getBody() {
		return this.body;
	}
	public void setBody(final AttributeMap body) {
		this.body = body;
	}
	public Header getHeader() {
		return this.header;
	}
	public void setHeader(final Header header) {
		this.header = header;
	}
	/**
	 * equals is called on the local name directly, so it must be non-null; any other name throws
	 * an XmlException with TAG_NAMES[6] as its message.
	 */
	public static Profile parse(final Node node) throws Exception {
		final boolean flagOne = Flags.flagOne();
		boolean isRequired = node.getLocalName().equals(TAG_NAMES[4]);
		if (isRequired) {
			final Profile res = new Profile();
			final NodeList nodeList = node.getChildNodes();
			int i = 0;
			while ((i < nodeList.getLength()))
			{
				try {
					// When Flags.flagOne() is false no child is examined and the loop breaks after
					// index 0, so an empty Profile comes back.
					if (flagOne) {
						final String name = nodeList.item(i).getLocalName();
						// Text and comment nodes have a null local name in DOM and are skipped.
						if (null != name) {
							// A repeated child name replaces the earlier value, because each match
							// calls the setter again; names are checked in the order 0, 3, 1, 2,
							// 5, 8.
							if (name.equals(TAG_NAMES[0])) {
								res.setHeader(Header.parse(nodeList.item(i)));
							} else if (name.equals(TAG_NAMES[3])) {
								final AttributeMap attributemap = AttributeMap.parse(nodeList.item(i));
								res.setBody(attributemap);
							} else if (name.equals(TAG_NAMES[1])) {
								final PropertyMap propertymap = PropertyMap.fromNode(nodeList.item(i));
								res.setExtra(propertymap);
							} else if (name.equals(TAG_NAMES[2])) {
								final StringList3 stringlist = StringList3.parseStringList(nodeList.item(i));
								res.setFooter(stringlist);
							} else if (name.equals(TAG_NAMES[5])) {
								final Summary summarys = Summary.parse(nodeList.item(i));
								res.setSummary(summarys);
							} else if (name.equals(TAG_NAMES[8])) {
								final TextValue metass = TextValue.parse(nodeList.item(i));
								res.setMeta(metass);
							}
						}
					}
				} catch (final Exception anonCatch) {
					// An exception from any of the part parsers is rethrown unchanged, because
					// toException returns its argument.
					throw toException(anonCatch);
				}
				++i;
				if (false == flagOne) {
					break;
				}
			}
			return res;
		} else {
			throw new XmlException(TAG_NAMES[6]);
		}
	}
	static private Exception toException(final Exception e) {
		return e;
	}

	// Decodes the tag names used by this class.
	static {
		final String[] names = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char blockLength = 7;
		int pos = -1;
		int mask = 117;
		boolean secondPart = false;
		while (true) {
			pos++;
			// The first block starts at index 0 because pos begins at -1; each block is 7 chars
			// long until a length char says otherwise.
			final char[] chars = encoded.substring(pos, pos + blockLength).toCharArray();
			int ix = 0;
			do {
				final int salt;
				switch (ix % 7) {
				case 0:
					salt = 13;
					break;
				case 1:
					salt = 31;
					break;
				case 2:
					salt = 93;
					break;
				case 3:
					salt = 57;
					break;
				case 4:
					salt = 86;
					break;
				case 5:
					salt = 102;
					break;
				default:
					salt = 55;
					break;
				}
				// The key is mask XOR a salt picked by ix mod 7; for example ix 0 gives salt 13
				// and key 117 ^ 13 = 120.
				chars[ix] ^= (char) (mask ^ salt);
				ix++;
			} while (ix < chars.length);
			names[count++] = new String(chars).intern();
			pos += blockLength;
			if (pos < encodedLength) {
				// The char after each block gives the next block's length.
				blockLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second string is read with start length 16 and mask 83, and the loop stops once
			// it is used up, after filling the nine names.
			encoded = "";
			encodedLength = encoded.length();
			blockLength = 16;
			pos = -1;
			mask = 83;
			secondPart = true;
		}
		TAG_NAMES = names;
		ELEMENT_NAME = TAG_NAMES[7];
	}
}
