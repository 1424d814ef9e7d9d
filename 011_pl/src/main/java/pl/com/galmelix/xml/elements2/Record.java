package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Record extends XmlNodeBase {
    public final static String RECORD_TAG;

    protected Group group;

    protected Detail detail;

    private static final String[] NAMES;

    // Decodes the name table from two encoded sources, each made of length-prefixed chunks.
    static {
        final String[] $encodedArray = new String[5];
        int $index = 0;
        String $value = "";
        int $encodeNum = "".length();
        char $step = '\b';
        int $start = -1;
        int $key = 115;
        boolean $lastPart = false;
        while (true) {
            $start++;
            final char[] $charArray = $value.substring($start, $start + $step).toCharArray();
            int $len = $charArray.length;
            int $i = 0;
            do {
                if ($i % 7 == 0) {
                    $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 59));
                } else {
                    if ($i % 7 == 1) {
                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 15));
                    } else {
                        if ($i % 7 == 2) {
                            $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 67));
                        } else {
                            if ($i % 7 == 3) {
                                $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 70));
                            } else {
                                if ($i % 7 == 4) {
                                    $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 28));
                                } else {
                                    if ($i % 7 == 5) {
                                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 99));
                                    } else {
                                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 110));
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
            $step = '\u0006';
            $start = -1;
            $key = 96;
            $lastPart = true;
        }
        NAMES = $encodedArray;
        RECORD_TAG = NAMES[4];
    }

    public static Record parse(Node node, final int num) throws XmlException {
        final String sharedValue = ConfigParser.getSharedValue();
        if (!node.getLocalName().equals(Record.NAMES[0])) {
            throw new XmlException(Record.NAMES[1]);
        }
        Record ret = new Record();
        ret.setNode(node);
        ret.setIndex(num);
        NodeList nl = node.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            String localName = nl.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (sharedValue != null || localName != null) {
                boolean matches = localName.equals(Record.NAMES[3]);
                if (sharedValue == null && matches) {
                    ret.setGroup(Group.parse(nl.item(i), num));
                } else {
                    if (sharedValue == null) {
                        matches = nl.item(i).getLocalName().equals(Record.NAMES[2]);
                    }
                    if (matches) {
                        ret.setDetail(Detail.parse(nl.item(i), num));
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

    public Group getGroup() {
        return group;
    }

    public void setGroup(final Group group) {
        this.group = group;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(final Detail detail) {
        this.detail = detail;
    }
}
