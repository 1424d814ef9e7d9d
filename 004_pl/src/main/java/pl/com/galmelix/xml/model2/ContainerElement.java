/*
 * Reads a DOM element into a container of up to six parsed parts, each kept in its own field and
 * returned by the Container getters. parse picks its mode by whether ParserState.getState()
 * returns null: without state it looks only at the first child, and with state it checks the
 * node's own name and sends each named child to the matching parse method. Names and the exception
 * message come from a nine-entry string table filled at class load.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class ContainerElement extends NodeHolder implements Container {
	public static final String TAG_NAME;
	private Bundle meta;
	private Footer footer;
	private CaptionElement navigation;
	private Section4 content;
	private Script sidebar;
	private TextElement header;

	public static ContainerElement parse(Node node)
			throws Exception {
		ContainerElement container = new ContainerElement();
		// Only whether the state is null is used, and it fixes the mode for the whole call.
		int[] state = ParserState.getState();
        Node n = node;
        // The name check runs only in stateful mode, so the stateless path accepts any node.
        if (state != null && !n.getLocalName().equals(STRINGS[8])) throw new XmlException(STRINGS[0]);
		NodeList children = n.getChildNodes();
		int i = 0;
		while (i < children.getLength()) {
			Node child = children.item(i);
			String name = child.getLocalName();
			if (state == null) {
				// without parser state only the first child is examined
				if (name.equals(STRINGS[5])) {
					container.setMeta(Bundle.parse(child));
				}
				break;
			}
			// Children with no local name, such as text nodes, are skipped but still advance i.
			if (name != null) {
				// The name that sets meta in stateless mode sets header here; a repeated child
				// name overwrites the earlier field, so the last one wins.
				if (name.equals(STRINGS[5])) {
					container.setHeader(TextElement.parse(child));
				} else if (child.getLocalName().equals(STRINGS[3])) {
					container.setFooter(Footer.parse(child));
				} else {
					// This check sits outside the chain below, so the name checks that follow
					// still run after it.
					if (child.getLocalName().equals(STRINGS[4])) {
						container.setContent(Section4.fromNode(child));
					}
					if (child.getLocalName().equals(STRINGS[7])) {
						container.setSidebar(Script.parse(child));
					} else if (child.getLocalName().equals(STRINGS[1])) {
						container.setNavigation(CaptionElement.parse(child));
					} else if (child.getLocalName().equals(STRINGS[6])) {
						container.setMeta(Bundle.parse(child));
					}
				}
			}
            i += 1;
		}
		// Parts with no matching child stay null.
		return container;
	}

	@Override
	public TextElement getHeader() {
		return this.header;
	}

	public void setHeader(TextElement header) {
		this.header = header;
	}

	@Override
	public Footer getFooter() {
		return this.footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	@Override
	public Section4 getContent() {
		return this.content;
	}

	public void setContent(Section4 content) {
		this.content = content;
	}

	@Override
	public Script getSidebar() {
		return this.sidebar;
	}

	public void setSidebar(Script sidebar) {
		this.sidebar = sidebar;
	}

	@Override
	public CaptionElement getNavigation() {
		return this.navigation;
	}

	public void setNavigation(CaptionElement navigation) {
		this.navigation = navigation;
	}

	@Override
	public Bundle getMeta() {
		return this.meta;
	}

	public void setMeta(Bundle meta) {
		this.meta = meta;
	}

    /**
     * Always null, as no field backs it; getItems and getMedia behave the same way.
     */
    @Override
    public Attributes3 getExtras() {
        return null;
    }

    @Override
    public Footer2 getItems() {
        return null;
    }

    @Override
    public PropertyMap getMedia() {
        return null;
    }

    /**
     * Index 0 is the exception message, 2 the tag name, 8 the name parse requires of the node, and
     * the rest are child names.
     */
    private static final String[] STRINGS;
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '3';
        int pos = -1;
        int base = 52;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each character is XORed with a key that depends on its position
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 28;
                        break;
                    case 3:
                        key = 52;
                        break;
                    case 4:
                        key = 55;
                        break;
                    case 5:
                        key = 27;
                        break;
                    default:
                        key = 78;
                        break;
                }
                // The mask is base ^ key: in the first block index 9 gives 9 % 7 = 2, so key 28,
                // and 52 ^ 28 = 40.
                chars[index] = (char) (chars[index] ^ (base ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the remaining strings come from a second block with another key
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\r';
            // pos restarts at -1 so the loop head's increment starts the second block at offset 0;
            // count keeps running, so its strings follow those of the first block.
            pos = -1;
            base = 95;
            lastBlock = true;
        }
        STRINGS = decoded;
        TAG_NAME = STRINGS[2];
    }
}
