package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Group extends XmlNodeBase {
    public final static String ITEM_TAG;

    protected Item item;

    protected Note note;

    private static final String[] NAMES;

    // Decodes the name table from two encoded sources, each made of length-prefixed chunks.
    static {
        final String[] $encodedArray = new String[5];
        int $index = 0;
        String $value = "";
        int $encodeNum = "".length();
        char $step = '\u0006';
        int $start = -1;
        int $key = 103;
        boolean $lastPart = false;
        while (true) {
            $start++;
            final char[] $charArray = $value.substring($start, $start + $step).toCharArray();
            int $len = $charArray.length;
            int $i = 0;
            do {
                if ($i % 7 == 0) {
                    $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 69));
                } else {
                    if ($i % 7 == 1) {
                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 20));
                    } else {
                        if ($i % 7 == 2) {
                            $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 84));
                        } else {
                            if ($i % 7 == 3) {
                                $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 1));
                            } else {
                                if ($i % 7 == 4) {
                                    $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 59));
                                } else {
                                    if ($i % 7 == 5) {
                                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 29));
                                    } else {
                                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 64));
                                    }
                                }
                            }
                        }
                    }
                }
                $i++;
            } while ($len > $i);
            $encodedArray[$index++] = new String($charArray).intern();
            if (($start += $step) < $encodeNum) {
                $step = $value.charAt($start);
                continue;
            }
            if ($lastPart) {
                break;
            }
            $value = "";
            $encodeNum = "".length();
            $step = '\u0014';
            $start = -1;
            $key = 42;
            $lastPart = true;
        }
        NAMES = $encodedArray;
        ITEM_TAG = NAMES[2];
    }

    public static Group parse(Node node, final int num) throws XmlException {
        final String sharedValue = ConfigParser.getSharedValue();
        if (!node.getLocalName().equals(Group.NAMES[0])) {
            throw new XmlException(Group.NAMES[1]);
        }
        Group ret = new Group();
        ret.setNode(node);
        ret.setIndex(num);
        NodeList nl = node.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            String localName = nl.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (sharedValue != null || localName != null) {
                boolean matches = localName.equals(Group.NAMES[4]);
                if (sharedValue == null && matches) {
                    ret.setItem(Item.parse(nl.item(i), num));
                } else {
                    if (sharedValue == null) {
                        matches = nl.item(i).getLocalName().equals(Group.NAMES[3]);
                    }
                    if (matches) {
                        ret.setNote(Note.parse(nl.item(i), num));
                    }
                }
            }
            ++i;
            if (sharedValue != null) {
                break;
            }
        }
        return ret;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(final Item item) {
        this.item = item;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(final Note note) {
        this.note = note;
    }
}
