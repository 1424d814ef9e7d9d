/*
 * Models a signed-properties XML element: role, optional commitment, format, signing time,
 * optional counter signature, signing certificate and an optional nested extension. decode maps
 * DOM children onto these fields by local name, recursing for an extension element and wrapping
 * the result in ExtendedSignedProperties. serialize writes the fields back in a fixed order,
 * descending into the extension. A static flag, set to 26 when the class loads and exposed through
 * setFlag, getFlag and flagOffset, is shared with SignatureProperty and ExtendedSignedProperties
 * and selects between the full and shortened code paths.
 */
package pl.com.galmelix.xml.cert;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;

public class SignedProperties extends NodeHolder {

    ValueElement2 role = null;
    ValueElement commitment = null;
    Format format = null;
    SigningTime signingTime = null;
    CertificateSet counterSignature = null;
    SigningCertificate certificate = null;
    /**
     * Points to a nested ExtendedSignedProperties; serialize calls its override, so chains nest
     * element within element.
     */
    SignedProperties extension = null;
    public static String tagName;
    
    public Format getFormat() {
        return format;
    }

    public void setFormat(Format newFormat) {
        format = newFormat;
    }

    public ValueElement2 getRole() {
        return role;
    }

    public void setRole(ValueElement2 newRole) {
        role = newRole;
    }

    public SigningTime getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(SigningTime newSigningTime) {
        signingTime = newSigningTime;
    }

    public SigningCertificate getCertificate() {
        return certificate;
    }

    public void setCertificate(SigningCertificate newCertificate) {
        certificate = newCertificate;
    }

    public SignedProperties getExtension() {
        return extension;
    }

    /**
     * Accepts only the extended type, though the field and getter use the base type.
     */
    public void setExtension(ExtendedSignedProperties newExtension) {
        extension = newExtension;
    }

    public ValueElement getCommitment() {
        return commitment;
    }

    public void setCommitment(ValueElement newCommitment) {
        commitment = newCommitment;
    }

    public CertificateSet getCounterSignature() {
        return counterSignature;
    }

    public void setCounterSignature(CertificateSet newCounterSignature) {
        counterSignature = newCounterSignature;
    }

    /**
     * role, format, signingTime and certificate are dereferenced without checks on the full path,
     * so they must be set; commitment and counterSignature are written only when non-null.
     */
    public byte[] serialize( String baseIndent, String rootNs) {
        XmlWriter writer = new XmlWriter( baseIndent, rootNs);
        int flg = flagOffset();
        // The element name is written here and again after the children, which end up between the
        // two.
        writer.writePrefixed(tagName, modified);
        writer.writeRawBytes(role.encodeBytes( baseIndent + "", rootNs));
        SignedProperties next = this;
        if (flg == 0) {
        if (commitment != null)
            writer.writeRawBytes(commitment.encodeXML( baseIndent + "", rootNs));

        writer.writeRawBytes(format.encodeXML( baseIndent + "", rootNs));

        writer.writeRawBytes(signingTime.encodeXML( baseIndent + "", rootNs));
        }

        if (flg == 0) {
        if (counterSignature != null)
            writer.writeRawBytes(counterSignature.encodeXML( baseIndent + "", rootNs));
        writer.writeRawBytes(certificate.encodeXML( baseIndent + "", rootNs));

        next = extension;
        }
        if (next != null)
            writer.writeRawBytes(extension.serialize( baseIndent + "", rootNs));
        writer.writeOpenTag(tagName);

        byte[] retval = writer.getOutput();
        
        // Runs only when the offset is 15, meaning the flag was 0; the default flag leaves
        // instances untouched.
        if (flg != 0) setInstances(new NodeHolder[5]);
        
        return retval;
    }

    /**
     * Uses getFlag directly, not flagOffset, so the default 26 selects full matching.
     */
    public static SignedProperties decode(Node node) throws XmlException {
        int flg = getFlag();
        try {
            SignedProperties retval = new SignedProperties();
            retval.setNode(node);
            Node item = null;
            item = node;
            NodeList children = item.getChildNodes();
            // Checks run in a fixed order and the first match wins through continue; a repeated
            // element overwrites the earlier value through its setter.
            for (int i = 0; i < children.getLength(); i++) {
                String iname = children.item(i).getLocalName();
                if (flg != 0) {
                if (iname == null)
                    continue;
                iname = children.item(i).getLocalName();
                }
                boolean matches = iname.equals( strings[4]);
                // with the flag cleared only the extension element is checked
                if (flg != 0) {
               if (matches) {
                ValueElement2 role = ValueElement2.parse(children.item(i));
                retval.setRole(role);
                continue;
                }
                if (children.item(i).getLocalName().equals( strings[6])) {
                ValueElement commitment = ValueElement.decode(children.item(i));
                retval.setCommitment(commitment);
                continue;
                }
                if (children.item(i).getLocalName().equals( strings[5])) {
                Format format = Format.decode(children.item(i));
                retval.setFormat(format);
                continue;
                }
                if (children.item(i).getLocalName().equals( strings[0])) {
                SigningTime signingTime = SigningTime.decode(children.item(i));
                retval.setSigningTime(signingTime);
                continue;
                }
                if (children.item(i).getLocalName().equals( CertificateSet.rootName)) {
                CertificateSet counterSignature = CertificateSet.decode(children.item(i));
                retval.setCounterSignature(counterSignature);
                continue;
                }
                if (children.item(i).getLocalName().equals( strings[7])) {
                SigningCertificate certificate = SigningCertificate.decode(children.item(i));
                retval.setCertificate(certificate);
                continue;
                }
                matches = children.item(i).getLocalName().equals( ExtendedSignedProperties.elementName);
                }
                // The extension child is decoded recursively as a plain SignedProperties and then
                // copied into a new ExtendedSignedProperties.
                if (matches)
                    retval.setExtension(new ExtendedSignedProperties(SignedProperties.decode(children.item(i))));
                // With the flag at 0 only the first child is looked at.
                if (flg == 0) break;
            }
            return retval;
        } catch (Exception ex) {
            // Failures, including a null local name on the short path, become an XmlException
            // built around tagName, without the original exception.
            throw new XmlException( new StringBuilder().append( strings[3]).append( tagName).append( strings[1]).toString());
        }
    }

    private static final String[] strings;
    /**
     * Has no initializer, so the value set in the static block below is kept.
     */
    private static int flag;
    static {
        String[] table = new String[8];
        // Set before the tables are decoded; ExtendedSignedProperties, as a subclass, is
        // initialized after this class, so it sees 26 unless setFlag has since been called.
        SignedProperties.setFlag( 26);
        int next = decodeTable("", 11, 102, table, 0);
        decodeTable("", 18, 45, table, next);
        strings = table;
        SignedProperties.tagName = strings[2];
    }
    public static void setFlag(int a) {flag = a;}
    public static int getFlag() { return flag; }
    /**
     * Maps flag 0 to 15 and every other value to 0; callers treat an offset of 0 as the full path.
     */
    public static int flagOffset() { return (getFlag() == 0) ? 15 : 0; }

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
     * Each char is XORed with key ^ mask, with the mask picked by position modulo 7, and the
     * result is interned.
     */
    private static String decodeString(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 107;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
