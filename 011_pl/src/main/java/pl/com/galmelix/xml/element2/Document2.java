package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.KeyedBlock;
import pl.com.galmelix.xml.element.XmlBaseNode;
import pl.com.galmelix.xml.element.XmlValues;

public class Document2 extends XmlBaseNode {
	private static final long serialVersionUID = -8665451621654089573L;

	public static final String ROOT_TAG;
    static {
        // Decodes the packed string table; every entry but the first of a
        // block is preceded by its length.
        final String[] decoded = new String[10];
        int stringId = 0;
        final String[] blocks = { "", "" };
        final char[] firstLengths = { '\u000e', '\u0002' };
        final int[] seeds = { 92, 5 };
        for (int block = 0; block < blocks.length; block++) {
            final String packed = blocks[block];
            char c = firstLengths[block];
            int ofs = 0;
            while (true) {
                final char[] cs = packed.substring(ofs, ofs + c).toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 116;
                            break;
                        case 1:
                            mask = 46;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 104;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 47;
                            break;
                    }
                    cs[j] ^= seeds[block] ^ mask;
                    j++;
                } while (j < cs.length);
                decoded[stringId++] = new String(cs).intern();
                ofs += c;
                if (ofs >= packed.length()) {
                    break;
                }
                c = packed.charAt(ofs);
                ofs++;
            }
        }
        strings = decoded;
        ROOT_TAG = decoded[3];
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public ContainerElement getHeader() {
        return header;
    }

    public void setHeader(final ContainerElement header) {
        this.header = header;
    }

    public KeyedBlock getFooter() {
        return footer;
    }

    public void setFooter(final KeyedBlock footer) {
        this.footer = footer;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(final Section section) {
        this.section = section;
    }

    public PanelElement getMenu() {
        return menu;
    }

    public void setMenu(final PanelElement menu) {
        this.menu = menu;
    }

    public byte[] serialize(String indent, String lineFeed) {
		final String[] flags = PanelElement.getStringTable();
		XmlWriter xml = new XmlWriter(indent, lineFeed);
		xml.writeIndented(strings[7]);
		if (flags != null) {
			if (title != null) {
				xml.writeAttribute(strings[9], title);
			}
			xml.writeBlankLine(valid);
			xml.writeRawBytes(header.toBytes(indent + "", lineFeed));
			if (flags != null) {
				if (footer != null) {
					xml.writeRawBytes(footer.buildBytes(indent + "",
							lineFeed));
				}
				xml.writeRawBytes(section.serialize(indent + "",
						lineFeed));
				xml.writeRawBytes(menu.toBytes(indent + "", lineFeed));
			}
		}
		if (extraBlock != null) {
			xml.writeRawBytes(extraBlock.encrypt(indent + "",
					lineFeed));
		}
		xml.writeOpenTag(ROOT_TAG);
		byte[] bytes = xml.getOutput();
		if (flags == null) {
            XmlNodeBase.setRegistry(new XmlNodeBase[2]);
		}
		return bytes;
	}

    public static Document2 fromNode(final Node node) throws XmlException {
        final String[] flags = PanelElement.getStringTable();
        final Document2 result = new Document2();
        result.setNode(node);
        final NamedNodeMap attrs = node.getAttributes();
        Node item = attrs.getNamedItem(strings[8]);
        if (flags != null) {
            if (item != null) {
                result
                        .setTitle(attrs.getNamedItem(strings[8]).getNodeValue());
            }
            item = node;
        }
        final NodeList list = item.getChildNodes();
        if (flags != null) {
            for (int i = 0; i < list.getLength(); i++) {
                if (list.item(i).getLocalName() == null) {
                    continue;
                }
                if (list.item(i).getLocalName().equals(strings[1])) {
                    result.setHeader(ContainerElement.fromNode(list
                            .item(i)));
                } else if (list.item(i).getLocalName().equals(strings[2])) {
                    result.setFooter(KeyedBlock
                            .parse(list.item(i)));
                } else if (list.item(i).getLocalName().equals(strings[4])) {
                    result.setValues(XmlValues.parse(list
                            .item(i)));
                } else if (list.item(i).getLocalName().equals(strings[6])) {
                    result.setSection(Section.fromNode(list
                            .item(i)));
                } else if (list.item(i).getLocalName().equals(strings[0])) {
                    result.setMenu(PanelElement.fromNode(list
                            .item(i)));
                }
            }
        }
        if (list.getLength() == 0) {
            throw new XmlException(strings[5]);
        }
        return result;
    }

	private String title = null;
	private ContainerElement header = null;
	private KeyedBlock footer = null;
	private Section section = null;
	private PanelElement menu = null;
    private static final String[] strings;

}
