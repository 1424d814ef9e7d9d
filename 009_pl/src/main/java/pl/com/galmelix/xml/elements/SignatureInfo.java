/*
 * Reads and writes an element that wraps one Envelope2 child. The static initializer builds the
 * private string table and tagName when the class is initialized, so both are set before parse or
 * toBytes can run. parse takes a DOM node, rejects it if it has no child nodes, and stores the
 * first child whose local name equals strings[2], parsed by Envelope2.parse. toBytes writes a
 * line, then the envelope's encoded bytes, then the strings[3] tag.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureInfo extends AbstractXmlNode {

    // Decodes the string table used by this class.
    static {
        // Four slots, filled in order through count; each decoded segment takes the next slot.
        String[] decoded = new String[4];
        int count = 0;

        String s = "";
        int n = s.length();
        // c is the length of the first segment; after each segment, the char at the new position
        // gives the next segment's length.
        char c = 46;

        int position = -1;
        f:
        do {
            int l = 18;
            position++;
            String part = s.substring(position, position + c);
            int opt = -1;

            while (true) {
                char[] array = part.toCharArray();
                int lmn = array.length;
                int index = 0;
                do {
                    // The mask depends on the key l and on index % 7; remainder 6 has no case and
                    // keeps the l ^ 30 default. With l = 18 and index 8, for example, 8 % 7 = 1,
                    // so the mask is 18 ^ 90 = 72.
                    int xorMask = (char) (l ^ 30);
                    switch (index % 7) {
                        case 0:
                            xorMask = (char) (l ^ 26);
                            break;
                        case 1:
                            xorMask = (char) (l ^ 90);
                            break;
                        case 2:
                            xorMask = (char) (l ^ 19);
                            break;
                        case 3:
                            xorMask = (char) (l ^ 5);
                            break;
                        case 4:
                            xorMask = (char) (l ^ 18);
                            break;
                        case 5:
                            xorMask = (char) (l ^ 10);
                            break;
                    }
                    array[index] = (char) (array[index] ^ xorMask);

                    index++;
                } while (lmn > index);

                // opt is -1 only on the pass straight after entering the outer loop, so that pass
                // takes default; later passes in this loop set opt to 0 and take case 0.
                switch (opt) {
                    default:
                        decoded[count++] = new String(array).intern();
                        position += c;
                        if (position < n) {
                            c = s.charAt(position);
                            continue f;
                        }
                        // When the first source is used up, the next segments are read from a
                        // second source with a first length of 16.
                        s = "";
                        n = s.length();
                        c = 16;
                        position = -1;
                        break;

                    case 0:
                        decoded[count++] = new String(array).intern();
                        position += c;
                        if (position >= n) {
                            // The static finals are assigned only here, once the last segment has
                            // been stored.
                            strings = decoded;
                            tagName = SignatureInfo.strings[3];
                            break f;
                        }

                        c = s.charAt(position);
                        break;
                }
                l = 18;
                position++;
                part = s.substring(position, position + c);
                opt = 0;
            }

        } while (true);
    }

    public static final String tagName;
    private static final String[] strings;

    /**
     * Stays null until setInfo runs or parse finds a matching child.
     */
    private Envelope2 info;

    /**
     * info must be non-null, since info.encode is called directly.
     */
    @Override
    public byte[] toBytes(String lineSeparator, String fileSeparator) {
        XmlWriter binaryWriter = new XmlWriter(lineSeparator, fileSeparator);
        binaryWriter.writeLine(strings[1], valid);
        binaryWriter.writeRawBytes(info.encode(lineSeparator, fileSeparator));
        binaryWriter.writeOpenTag(strings[3]);
        return binaryWriter.getOutput();
    }

    public static SignatureInfo parse(Node cNode) throws XmlException {
        SignatureInfo signatureInfo = new SignatureInfo();
        NodeList children = cNode.getChildNodes();
        // Text nodes count as children, so a node holding only whitespace passes this check.
        if (children.getLength() == 0) throw new XmlException(strings[0]);
        signatureInfo.setNode(cNode);
        for (int i = 0; i < children.getLength(); i++) {
            // getLocalName is null for non-element nodes, and for elements made by
            // namespace-unaware DOM methods, so these are skipped.
            if (children.item(i).getLocalName() != null)
                if (children.item(i).getLocalName().equals(strings[2])) {
                    Envelope2 envelope2 = Envelope2.parse(children.item(i));
                    signatureInfo.setInfo(envelope2);
                    // Only the first match is used; if none matches, info stays null.
                    break;
                }
        }
        return signatureInfo;
    }

    public Envelope2 getInfo() {
        return info;
    }

    public void setInfo(Envelope2 info) {
        this.info = info;
    }
}
