/*
 * Decodes and encodes a signature-result XML element whose child elements each map to one typed
 * field. decodeResult checks each DOM child's local name against entries of a static string table
 * and passes the child to the matching decode method: Result, Description, DigestAlgorithm,
 * SignatureAlgorithm, SigningCertificate, TimeStampingCertificate or Certificate2. encodeToXml and
 * the public resultTag read from the same table. A static initializer fills that table, unmasking
 * packed segments with unmask.
 */
package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.DigestAlgorithm;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;

public class SignatureResult extends AbstractResultType {
    public SignatureResult() {

    }

    public byte[] encodeToXml(String prefix, String namespace) {
        // The table entry at index 8 is passed to the inherited encodeXML. resultTag exposes index
        // 7 instead.
        return encodeXML(strings[8], prefix, namespace);
    }

    /**
     * Unlike the embedded-data decoder, this loop never breaks, so every recognised child sets its
     * field. If a name appears twice, the later child overwrites the earlier value. Children with
     * unknown names are ignored.
     */
    public static SignatureResult decodeResult(Node node) throws XmlException {
        SignatureResult result = new SignatureResult();
        result.setNode(node);
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String localName = nl.item(i).getLocalName();
            // Text and comment nodes have no local name and are skipped before any name
            // comparison.
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[9])) {
                result.setResult(Result.decode(nl.item(i)));
            } else if (localName.equals(strings[4])) {
                result.setDescription(Description.decode(nl.item(i)));
            } else if (localName.equals(strings[6])) {
                result.setDigestAlgorithm(DigestAlgorithm.decode(nl.item(i)));
            } else if (localName.equals(strings[2])) {
                result.setSignatureAlgorithm(SignatureAlgorithm.decode(nl.item(i)));
            } else if (localName.equals(strings[1])) {
                result.setSigningCertificate(SigningCertificate.decode(nl.item(i)));
            } else if (localName.equals(strings[5])) {
                result.setTimeStampingCertificate(TimeStampingCertificate.decode(nl.item(i)));
            } else if (localName.equals(strings[3])) {
                // Children matching strings[3] go through Certificate2.decodeCertificate and fill
                // the data time-stamping certificate, a field separate from the one set by
                // TimeStampingCertificate.
                result.setDataTimeStampingCertificate(Certificate2.decodeCertificate(nl.item(i)));
            }
        }

        // Only a node with no children at all raises XmlException. Whitespace-only content returns
        // a result with no fields set.
        if (nl.getLength() == 0) {
            throw new XmlException(strings[0]);
        } else {
            return result;
        }
    }

    /**
     * These fields are declared below the methods, but the static initializer assigns them at
     * class initialization, before decodeResult or encodeToXml can run.
     */
    private static final String[] strings;
    public static final String resultTag;

    // Strings are stored XOR-masked in packed segments, each followed by the length of the next one.
    static {
        // Both loops share this ten-slot table through count. The first loop fills the lower
        // indices with key 111, and the second continues with key 76.
        String[] table = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 47;
        // Position starts at -1 so the first segment begins at 0. With a length of 47, the segment
        // spans 0 to 46, the next length is read at 47, and the next segment starts at 48.
        int position = -1;
        while (true) {
            position++;
            table[count++] = unmask(packed.substring(position, position + segmentLength), 111);
            position += segmentLength;
            if (position >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        packed = "";
        packedLength = packed.length();
        segmentLength = 18;
        position = -1;
        while (true) {
            position++;
            table[count++] = unmask(packed.substring(position, position + segmentLength), 76);
            position += segmentLength;
            if (position >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        strings = table;
        resultTag = strings[7];
    }

    /**
     * Each character is XORed with the key combined with one of seven constants, chosen by index %
     * 7. Applying it twice restores the input. The result is interned so that equal table strings
     * share one instance.
     */
    private static String unmask(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 104;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
