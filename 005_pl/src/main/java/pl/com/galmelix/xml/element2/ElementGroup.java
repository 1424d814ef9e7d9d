package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ElementGroup extends XmlNodeBase {

    public static final String elementName;
    private PrimaryElement primary = null;
    private SecondaryElement secondary = null;
    private TertiaryElement tertiary = null;
    private FallbackElement fallback = null;

    public ElementGroup() {
    }

    public PrimaryElement getPrimary() {
        return primary;
    }

    public void setPrimary(PrimaryElement primary) {
        this.primary = primary;
    }

    public FallbackElement getFallback() {
        return fallback;
    }

    public void setFallback(FallbackElement fallback) {
        this.fallback = fallback;
    }

    public TertiaryElement getTertiary() {
        return tertiary;
    }

    public void setTertiary(TertiaryElement tertiary) {
        this.tertiary = tertiary;
    }

    public SecondaryElement getSecondary() {
        return secondary;
    }

    public void setSecondary(SecondaryElement secondary) {
        this.secondary = secondary;
    }

    public byte[] serialize(String encoding, String docType,
            String pubId) {
        String BSS = Helper.getMarker();
        XmlWriter writer = new XmlWriter(docType, pubId);
        (writer).writePrefixed(encoding + tagNames[5], valid);
        if (BSS != null && this.primary != null)
            (writer).writeRawBytes(this.primary.serialize(encoding, docType + "", pubId));
        if (BSS != null && this.secondary != null)
            (writer).writeRawBytes(this.secondary.serialize(encoding, docType + "", pubId));
        if (BSS != null && this.tertiary != null)
            (writer).writeRawBytes(this.tertiary.serialize(encoding, docType + "", pubId));
        if (this.fallback != null)
            (writer).writeRawBytes(this.fallback.serialize(encoding, docType + "", pubId));
        (writer).writeOpenTag(encoding + tagNames[3]);
        return writer.getOutput();
    }

    public static ElementGroup parse(Node node, int index) throws XmlException {
        ElementGroup eg = new ElementGroup();
        eg.setNode(node);
        String BSS = Helper.getMarker();
        eg.setIndex(index);
        try {
            NodeList elements = node.getChildNodes();
            try {
                for (int i = 0; i < elements.getLength(); i++) {
                    if ((BSS == null)
                            || elements.item(i).getLocalName() != null) {
                        if ((BSS != null)
                                && elements.item(i).getLocalName().equals(
                                        tagNames[0])) {
                            PrimaryElement _el = PrimaryElement.parse(elements
                                    .item(i), index);
                            eg.setPrimary(_el);
                        }
                        if ((BSS != null)
                                && elements.item(i).getLocalName().equals(
                                        tagNames[4])) {
                            SecondaryElement _el = SecondaryElement.parse(
                                    elements.item(i), index);
                            eg.setSecondary(_el);
                        }
                        if ((BSS != null)
                                && elements.item(i).getLocalName().equals(
                                        tagNames[2])) {
                            TertiaryElement _el = TertiaryElement.parse(
                                    elements.item(i), index);
                            eg.setTertiary(_el);
                        }
                        // without the marker a tagNames[0] child is read as the fallback
                        if (elements.item(i).getLocalName().equals(
                                BSS != null ? tagNames[1] : tagNames[0])) {
                            FallbackElement _el = FallbackElement.parse(elements
                                    .item(i), index);
                            eg.setFallback(_el);
                        }
                    }
                    // without the marker only the first child is read
                    if (BSS == null)
                        break;
                }
            }
            catch (XmlException others) {
                throw others;
            }
        }
        catch (XmlException others) {
            throw others;
        }
        return eg;
    }

    private static final String[] tagNames = new String[6];
    static {
        int i = 0;
        String clear = "";
        int chunkSize = 4;
        int _len = clear.length();
        int pos = -1;
        int key = 68;
        boolean lastBatch = false;
        while (true) {
            pos++;
            char[] chunk = clear.substring(pos, pos + chunkSize).toCharArray();
            // each char is xored with the key and a mask chosen by its position
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 104;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 87;
                    break;
                }
                chunk[n] = (char) (chunk[n] ^ (key ^ mask));
                n++;
            } while (n < chunk.length);
            tagNames[i++] = new String(chunk).intern();
            pos += chunkSize;
            if (pos < _len) {
                // the char after a chunk holds the length of the next one
                chunkSize = clear.charAt(pos);
                continue;
            }
            if (lastBatch)
                break;
            clear = "";
            chunkSize = '\u000f';
            _len = clear.length();
            pos = -1;
            lastBatch = true;
        }
        elementName = tagNames[3];
    }
}
