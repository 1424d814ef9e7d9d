/*
 * Holds one signature property read from or written to XML: an optional identifier URI, a signing
 * time and a policy block. decode walks a DOM element's children and fills the fields by local
 * name, and serialize writes them back as bytes through XmlWriter. Both consult the static flag in
 * SignedProperties, serialize through getFlag and decode through flagOffset, so their output
 * depends on that shared state. Element and attribute names come from a table decoded once in the
 * static initializer.
 */
package pl.com.galmelix.xml.cert;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;

public class SignatureProperty extends NodeHolder {

    private URI identifier = null;
    private GMTTime signingTime = null;
    private CertificateInfo2 policy = null;
    public static String tagName;
    
    public GMTTime getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(GMTTime signingTime) {
        this.signingTime = signingTime;
    }

    public CertificateInfo2 getPolicy() {
        return policy;
    }

    public void setPolicy(CertificateInfo2 policy) {
        this.policy = policy;
    }

    public URI getIdentifier() {
        return identifier;
    }

    public void setIdentifier(URI identifier) {
        this.identifier = identifier;
    }

    /**
     * When the body is written, signingTime and policy must be non-null; the identifier attribute
     * is optional.
     */
    public byte[] serialize( String baseIndent, String rootNs) {
        int flg = SignedProperties.getFlag();
        XmlWriter writer = new XmlWriter( baseIndent, rootNs);
        writer.writeIndented(tagName);
        // the body is only written while the shared flag is set
        if (flg != 0) {
        if (identifier != null)
            writer.writeAttribute( strings[5], identifier.toASCIIString());
        writer.writeBlankLine(modified);

        writer.writeRawBytes(signingTime.encodeXML( baseIndent + "", rootNs));
        writer.writeRawBytes(policy.encodeXML( baseIndent + "", rootNs));
        writer.writeOpenTag(tagName);
        }
        return writer.getOutput();
    }

    /**
     * With the default flag, flagOffset is 0, so the identifier is read when present and every
     * element child is scanned.
     */
    public static SignatureProperty decode(Node node) throws XmlException {
        int flg = SignedProperties.flagOffset();
        try {
            SignatureProperty retval = new SignatureProperty();
            retval.setNode(node);
            NamedNodeMap attrs = node.getAttributes();
            Node item = null;
            item = attrs.getNamedItem( strings[1]);

            // with a non-zero offset the children are read from the attribute node
            if (flg == 0) {
            if (item != null)
                retval.setIdentifier(new URI(attrs.getNamedItem( strings[5]).getNodeValue()));

            item = node;
            }
            NodeList children = item.getChildNodes();
            // Non-element children such as text have a null local name and are skipped; a later
            // child with the same name replaces the value set by an earlier one.
            for (int i = 0; i < children.getLength(); i++) {
                String iname = children.item(i).getLocalName();
                if (flg == 0) {
                if (iname == null)
                    continue;
                iname = children.item(i).getLocalName();
                }
                boolean matches = iname.equals( strings[2]);
                if (flg == 0) {
                if (matches) {
                retval.setSigningTime(GMTTime.decode(children.item(i)));
                continue;
                }
                matches = children.item(i).getLocalName().equals( CertificateInfo2.rootName);
                }
                if (matches)
                retval.setPolicy(CertificateInfo2.decode(children.item(i)));
                // On the non-zero offset path only the first child is examined.
                if (flg != 0) break;
            }

            return retval;
        } catch (Exception ex) {
            // Any failure, such as a missing attribute map or an invalid URI, becomes an
            // XmlException whose message is built around the tag name; the caught exception is not
            // passed on.
            throw new XmlException( new StringBuilder().append( strings[3]).append( tagName).append( strings[4]).toString());
        }
    }
    private static final String[] strings;
    static {
        String[] table = new String[6];
        // The second call continues at the slot index returned by the first, filling the rest of
        // the six-entry table.
        int next = decodeTable("", 16, 93, table, 0);
        decodeTable("", 5, 28, table, next);
        strings = table;
        // tagName is set only after the table is complete.
        SignatureProperty.tagName = strings[0];
    }

    // Each packed entry after the first is preceded by a char holding its length.
    private static int decodeTable(String packed, int firstLength, int key, String[] table, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            table[index++] = decodeString(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length)
                return index;
            chunkLength = packed.charAt(pos);
        }
    }

    /**
     * Same scheme as in the other classes, with its own seven masks.
     */
    private static String decodeString(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
