/*
 * Models a group element holding two ordered lists, child elements in the inherited ElementList
 * list and item elements kept here, and converts it both from a DOM node and to bytes. parse walks
 * the node's direct children and dispatches each by local name to ChildElement.parse or
 * ItemElement.parse. render writes the namespace attribute, then every child, then every item,
 * then the TAG name. Tag names come from TAGS, filled by the static block at class load. Both
 * methods read Constants.getFlags(), and a null result cuts their loops short.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends ElementList<GroupContent> {

    /**
     * Kept apart from the inherited children, so render emits all children before any item,
     * whatever their order in the source XML.
     */
    private ArrayList<ItemElement> items = new ArrayList<>();

    public Group() {
        super(new GroupContent());
    }

    /**
     * children is the inherited collection. It is copied into a presized array, so callers receive
     * an array rather than the collection itself.
     */
    public ChildElement[] getChildren() {
        final ChildElement[] result = new ChildElement[children.size()];
        return (ChildElement[]) children.toArray(result);
    }

    /**
     * Builds a new array on each call from the ArrayList. Replacing entries in that array leaves
     * the group unchanged, though the ItemElement objects themselves are shared.
     */
    public ItemElement[] getItems() {
        final ItemElement[] result = new ItemElement[items.size()];
        return (ItemElement[]) items.toArray(result);
    }

    /**
     * No null or duplicate check. Items render in insertion order.
     */
    public void addItem(ItemElement item) {
        items.add(item);
    }

    @Override
    public byte[] render(final String prefix, final String uri) {
        // A null flag array makes each loop below stop after its first element. In the item loop,
        // that break also skips the final writeTagStart.
        final String[] flags = Constants.getFlags();
        final XmlWriter writer = new XmlWriter(prefix, uri);
        // The inherited namespace value is written under the first tag name before any nested
        // content.
        writer.writeAttribute(Group.TAGS[0], namespace);
        final ChildElement[] childArray = this.getChildren();
        int childIndex = 0;
        while (childIndex < childArray.length) {
            writer.writeRawBytes(childArray[childIndex].render(prefix + "", uri));
            ++childIndex;
            if (flags == null) {
                break;
            }
        }
        final ItemElement[] itemArray = this.getItems();
        int itemIndex = 0;
        // Once the index passes the last item, control falls through to write TAGS[4], the same
        // string as the public TAG, and leaves the loop. For example, with two items it writes
        // both and then that tag.
        while (true) {
            if (itemIndex < itemArray.length) {
                writer.writeRawBytes(itemArray[itemIndex].render(prefix + "", uri));
                ++itemIndex;
                if (flags == null) {
                    break;
                }
                if (flags != null) {
                    continue;
                }
            }
            writer.writeTagStart(Group.TAGS[4]);
            break;
        }
        return writer.toByteArray();
    }

    /**
     * Only direct children are visited. A node with no children is rejected with an XmlException
     * carrying TAGS[3], while a node whose children all have other names yields an empty group.
     */
    public static Group parse(final Node node) throws XmlException {
        final Group group = new Group();
        final String[] flags = Constants.getFlags();
        group.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            // With flags null the loop exits before reading any child, leaving the group empty.
            if (flags == null) {
                break;
            }
            String localName = childNodes.item(i).getLocalName();
            // nodes without a local name are skipped
            if (localName != null || flags == null) {
                localName = childNodes.item(i).getLocalName();
                // A name equal to TAGS[1] is parsed as a child. In the enabled path, the name is
                // then tested again against TAGS[2] to decide whether it is an item.
                boolean matches = localName.equals(Group.TAGS[1]);
                if (flags != null) {
                    if (matches) {
                        group.addChild(ChildElement.parse(childNodes.item(i)));
                    }
                    matches = childNodes.item(i).getLocalName().equals(Group.TAGS[2]);
                }
                if (matches) {
                    group.addItem(ItemElement.parse(childNodes.item(i)));
                }
            }
            ++i;
            if (flags == null) {
                break;
            }
        }
        // The exception is caught and rethrown through passThrough, which returns the same object,
        // so callers see the original XmlException.
        try {
            if (childNodes.getLength() == 0) {
                throw new XmlException(Group.TAGS[3]);
            }
            return group;
        } catch (XmlException e) {
            throw passThrough(e);
        }
    }

    private static XmlException passThrough(XmlException e) {
        return e;
    }

    public static final String TAG;
    private static final String[] TAGS;

    // Decodes the string constants of this class at load time.
    static {
        // Five slots, filled in chunk order across both passes. TAG later aliases slot 4.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The first chunk length comes from this literal. Each later one is the char just past the
        // previous chunk.
        char chunkLength = '\r';
        int position = -1;
        outer: while (true) {
            // The first pass uses key 92, and the second pass switches to 25.
            int key = 92;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int chunkKey = key;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= charIndex) {
                            String value = new String(chars).intern();
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // Runs only when the second pass has no chunks left,
                                    // publishing the array and TAG together before leaving the
                                    // outer loop.
                                    TAGS = decoded;
                                    TAG = Group.TAGS[4];
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '*';
                                    position = -1;
                                    break;
                            }
                            key = 25;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int mixKey = chunkKey;
                    int target = charIndex;
                    while (true) {
                        char ch = chars[target];
                        int salt;
                        // The XOR mask is key ^ salt, with the salt chosen by index mod 7. For
                        // example, in the first pass index 8 gives salt 54 and 92 ^ 54 = 106, and
                        // in the second pass index 1 gives 25 ^ 54 = 47.
                        switch (charIndex % 7) {
                            case 0:
                                salt = 114;
                                break;
                            case 1:
                                salt = 54;
                                break;
                            case 2:
                                salt = 105;
                                break;
                            case 3:
                                salt = 35;
                                break;
                            case 4:
                                salt = 117;
                                break;
                            case 5:
                                salt = 96;
                                break;
                            default:
                                salt = 25;
                                break;
                        }
                        chars[target] = (char) (ch ^ (mixKey ^ salt));
                        charIndex++;
                        // Neither key is zero, so each char is transformed once and control
                        // returns to the end check.
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        mixKey = chunkKey;
                        target = chunkKey;
                    }
                }
            }
        }
    }
}
