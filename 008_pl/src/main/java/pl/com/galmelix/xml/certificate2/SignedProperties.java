/*
 * Holds a group of signed properties (policy, commitment, data format, signing time, signer role,
 * signing certificate and an optional nested group) and converts them to and from XML. serialize
 * writes the fields through XmlWriter in a fixed order. parse walks a DOM node's children, matches
 * each local name against names built in the static block, and fills a new instance through its
 * setters. A static context, shared by every instance and also read by ExtendedSignedProperties
 * and SignatureProperties, switches both methods: while it is null they handle every field, and
 * while it is set they take a shortened path. Nested groups are parsed recursively and wrapped in
 * ExtendedSignedProperties.
 */
package pl.com.galmelix.xml.certificate2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;

public class SignedProperties extends XmlBase {

    ValueElement signaturePolicy = null;

    CertificateText commitment = null;

    Format dataObjectFormat = null;

    SigningTime signingTime = null;

    CertificateBundle signerRole = null;

    SigningCertificate signingCertificate = null;

    /**
     * Nested group; parse fills it with an ExtendedSignedProperties that wraps a recursively
     * parsed child.
     */
    SignedProperties extendedProperties = null;

    public static String elementName;
    
    /**
     * One value shared by every instance and by the other property classes; null selects the full
     * read and write paths.
     */
    private static String context=null;
    /**
     * Eight names and message parts filled by the static block; parse picks them by index.
     */
    private static final String[] strings;

    /**
     * @return Returns the dataObjectFormat.
     */
    public Format getDataObjectFormat() {
        return dataObjectFormat;
    }

    /**
     * @param dataObjectFormat The dataObjectFormat to set.
     */
    public void setDataObjectFormat(Format dataObjectFormat) {
        this.dataObjectFormat = dataObjectFormat;
    }

    /**
     * @return Returns the signaturePolicy.
     */
    public ValueElement getSignaturePolicy() {
        return signaturePolicy;
    }

    /**
     * @param signaturePolicy The signaturePolicy to set.
     */
    public void setSignaturePolicy(ValueElement signaturePolicy) {
        this.signaturePolicy = signaturePolicy;
    }

    /**
     * @return Returns the signingTime.
     */
    public SigningTime getSigningTime() {
        return signingTime;
    }

    /**
     * @param signingTime The signingTime to set.
     */
    public void setSigningTime(SigningTime signingTime) {
        this.signingTime = signingTime;
    }

    /**
     * @return Returns the signingCertificate.
     */
    public SigningCertificate getSigningCertificate() {
        return signingCertificate;
    }

    /**
     * @param signingCertificate The signingCertificate to set.
     */
    public void setSigningCertificate(SigningCertificate signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    /**
     * @return Returns the extendedProperties.
     */
    public SignedProperties getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * @param extendedProperties The extendedProperties to set.
     */
    public void setExtendedProperties(
        ExtendedSignedProperties extendedProperties) {
        this.extendedProperties = extendedProperties;
    }

    /**
     * @return Returns the commitment.
     */
    public CertificateText getCommitment() {
        return commitment;
    }

    /**
     * @param commitment The commitment to set.
     */
    public void setCommitment(CertificateText commitment) {
        this.commitment = commitment;
    }

    /**
     * @return Returns the signerRole.
     */
    public CertificateBundle getSignerRole() {
        return signerRole;
    }

    /**
     * @param signerRole The signerRole to set.
     */
    public void setSignerRole(CertificateBundle signerRole) {
        this.signerRole = signerRole;
    }

    /*
     *  (non-Javadoc)
     *
     * @see pl.com.galmelix.xml.XmlBase#serialize(java.lang.String,
     *      java.lang.String)
     */
    public byte[] serialize(String ns, String encoding) {
        // Read once into a local, so this call keeps one path even if a nested serialize changes
        // the context partway through.
        String check = SignedProperties.getContext();
        XmlWriter writer = new XmlWriter(ns, encoding);

        writer.writePrefixed(elementName, dirty);
        // The policy is written on both paths, so it must be non-null before any call.
        writer.writeRawBytes(signaturePolicy.toBytes(ns + "", encoding));

        // Without a context, format, time and certificate are required, while commitment and
        // signerRole are skipped when null.
        if (check == null) {
            if (commitment != null) {
                writer.writeRawBytes(commitment.encodeXML(ns + "", encoding));
            }

            writer.writeRawBytes(dataObjectFormat.encodeXML(ns + "", encoding));
            writer.writeRawBytes(signingTime.encodeXML(ns + "", encoding));
        }
        if (check == null) {
            if (signerRole != null) {
                writer.writeRawBytes(signerRole.encodeXML(ns + "", encoding));
            }

            writer.writeRawBytes(signingCertificate.encodeXML(ns + "", encoding));
        }
        // with a context set, the extended properties are written without a null check
        if ((check != null) || (extendedProperties != null)) {
            writer.writeRawBytes(
                extendedProperties.serialize(ns + "", encoding));
        }
        // Writes the element name again, after all children.
        writer.writeOpenTag(elementName);
        
        byte[] result=writer.getOutput();
        if(check!=null) {
           setInitialized(!isNotInitialized());
        }
        return result;
    }

    /**
     * Create SignedProperties structure from document.
     * 
     * @param node - root node of signed properties
     * @return SignedProperties - the parsed object
     */
    public static SignedProperties parse(Node node) throws XmlException {
        // Each call, including the recursive one for nested groups, reads the context for itself.
        String check = SignedProperties.getContext();
        try {
            SignedProperties target = new SignedProperties();
            target.setNode(node);

            NodeList children = node.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                String name = children.item(i).getLocalName();

                // Without a context, children with no local name, such as text between elements,
                // are skipped.
                if ((name == null) && (check == null)) {
                    continue;
                }

                // With a context set, only the first child is examined: a nested parse happens
                // when its name is strings[0], and the method returns either way.
                if (check != null) {
                    if (name.equals(strings[0])) {
                        target.setExtendedProperties(new ExtendedSignedProperties(
                            parse(children.item(i))));
                    }
                    return target;
                }

                // Names are tested in a fixed order and each match continues the loop; a repeated
                // element replaces the value stored for the earlier one, and unmatched names are
                // ignored.
                if (children.item(i).getLocalName().equals(strings[0])) {
                    ValueElement value =
                        ValueElement.fromNode(children.item(i));

                    target.setSignaturePolicy(value);
                    continue;
                }

                if (children.item(i).getLocalName().equals(strings[7])) {
                    CertificateText value =
                        CertificateText.decode(children.item(i));

                    target.setCommitment(value);
                    continue;
                }

                if (children.item(i).getLocalName().equals(strings[4])) {
                    Format value = Format.decode(children.item(i));

                    target.setDataObjectFormat(value);
                    continue;
                }
                if (children.item(i).getLocalName().equals(strings[1])) {
                    SigningTime time = SigningTime.decode(children.item(i));

                    target.setSigningTime(time);
                    continue;
                }
                if (children.item(i).getLocalName().equals(
                    CertificateBundle.tagName)) {
                    CertificateBundle value =
                        CertificateBundle.decode(children.item(i));

                    target.setSignerRole(value);
                    continue;
                }
                if (children.item(i).getLocalName().equals(strings[6])) {
                    SigningCertificate certificate =
                        SigningCertificate.decode(children.item(i));

                    target.setSigningCertificate(certificate);
                    continue;
                }

                // The nested element is parsed by this same method and then wrapped, because the
                // setter takes the extended type; the wrapper copies the parsed fields but not its
                // commitment or its own nested group.
                if (children.item(i).getLocalName().equals(
                            ExtendedSignedProperties.elementName2)) {
                    target.setExtendedProperties(new ExtendedSignedProperties(
                        parse(children.item(i))));
                }
            }

            return target;
        } catch (Exception e) {
            throw new XmlException(strings[5] + elementName +
                strings[2]);
        }
    }

    static {
        String[] decoded=new String[8];
        int idx=0;
        String text="";
        int len="".length();
        // Starts with no context, selecting the full read and write paths.
        setContext(null);
        char delta='\u0013';
        int key=87;
        boolean lastBlock=false;
        int pos=-1;
        // Each pass takes a segment of length delta, XORs its characters with key combined with a
        // salt that repeats every seven positions, and stores the interned result in the next slot
        // of decoded.
        while (true) {
            pos++;
            char[] chars=text.substring(pos,pos+delta).toCharArray();
            int m=0;
            do {
                int salt;
                switch (m%7) {
                    case 0:salt=126;break;
                    case 1:salt=65;break;
                    case 2:salt=20;break;
                    case 3:salt=28;break;
                    case 4:salt=58;break;
                    case 5:salt=62;break;
                    default:salt=16;break;
                }
                chars[m]=(char)(chars[m]^(key^salt));
                m++;
            }
            while (chars.length>m);
            decoded[idx++]=new String(chars).intern();
            pos+=delta;
            // The character after a segment gives the length of the next one; when the text runs
            // out, the loop either stops or switches once to the second block.
            if (pos<len) {
                delta=text.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the second packed block uses its own key
            text="";
            len="".length();
            delta='\u0012';
            key=123;
            lastBlock=true;
            pos=-1;
        }
        strings=decoded;
        elementName=strings[3];
    }
    /**
     * Changes the path taken by every later serialize and parse call in this class, in
     * ExtendedSignedProperties and in SignatureProperties.
     */
    public static void setContext(String context) {
        SignedProperties.context = context;
    }
    public static String getContext() {
        return context;
    }
}
