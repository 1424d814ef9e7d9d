/*
 * Models a signature request made of a version, type, timestamp, owner, issuer, subject and
 * digest, plus ordered lists of parameters and attachments. A request is built either by parse,
 * which matches each child of a DOM element by local name, or by fromAsn1, which copies the fields
 * of an EldDocument. serialize turns the request back into XML bytes. serialize needs version,
 * type, timestamp, owner, issuer, subject and digest to be set, because it calls each of them with
 * no null check. Static flags on Parameter decide how many parameters and attachments all three
 * builders handle, and fromAsn1 may write one of those flags back.
 */
package pl.com.galmelix.xml.signature;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.EldDocument;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureRequest extends XmlBase {
    private Version version = null;
    private Type type = null;
    private Timestamp timestamp = null;
    /**
     * Holds Parameter objects in the order they were added. getParameterList returns this same
     * list, so callers can change it directly.
     */
    private ArrayList parameters = new ArrayList();
    private ArrayList attachments = new ArrayList();
    private Owner owner = null;
    private Issuer2 issuer = null;
    private Subject2 subject = null;
    private Digest digest = null;

    /**
     * Copies the list into a new typed array on each call, so changing the returned array does not
     * change the list.
     */
    public Parameter[] getParameters() {
        Parameter[] retval = new Parameter[parameters.size()];
        retval = (Parameter[])parameters.toArray(retval);
        return (Parameter[])retval;
    }

    public Attachment[] getAttachments() {
        Attachment[] retval = new Attachment[attachments.size()];
        retval = (Attachment[])attachments.toArray(retval);
        return (Attachment[])retval;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }

    public Digest getDigest() {
        return digest;
    }

    public ArrayList getAttachmentList() {
        return attachments;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList getParameterList() {
        return parameters;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public Issuer2 getIssuer() {
        return issuer;
    }

    public void setIssuer(Issuer2 issuer) {
        this.issuer = issuer;
    }

    public Subject2 getSubject() {
        return subject;
    }

    public void setSubject(Subject2 subject) {
        this.subject = subject;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public byte[] serialize(String prefix, String namespaceUri) {
        XmlWriter writer = new XmlWriter(prefix, namespaceUri);
        // The flag is read once, so the parameter loop and the attachment loop below both follow
        // the same value.
        boolean enabled = Parameter.isEnabled();

        // Puts namespaceUri in place of table entry 12 inside entry 1 and writes the result as an
        // attribute.
        writer.writeAttr(StringUtil.replace(STRINGS[1], STRINGS[12], namespaceUri), true);

        writer.writeElement(STRINGS[8], attributeValue);

        // Children are written in a fixed order: version, type, timestamp, parameters,
        // attachments, owner, issuer, subject, digest. Each one's bytes come from its own
        // serializer, with the same prefix and namespace.
        writer.writeRawBytes(version.serialize(prefix + "", namespaceUri));

        writer.writeRawBytes(type.serialize(prefix + "", namespaceUri));

        writer.writeRawBytes(timestamp.serialize(prefix + "", namespaceUri));

        int i = 0;

        // Each test and each access calls getParameters, which builds a fresh array. With enabled
        // false, the loop stops after one element.
        while (i < this.getParameters().length) {
            writer.writeRawBytes(this.getParameters()[i].serialize(prefix + "",
                    namespaceUri));
            i++;

            if (!enabled) {
                break;
            }
        }

        // the index is only reset when every parameter was written
        if (enabled) {
            // Example: enabled is false, with three parameters and two attachments. Only parameter
            // 0 is written and i stays 1, so the attachment loop writes only attachment 1 and then
            // returns. With enabled true, i ends at 3 and is reset to 0, so both attachments are
            // written.
            i = 0;
        }

        while (i < this.getAttachments().length) {
            writer.writeRawBytes(this.getAttachments()[i].serialize(prefix + "",
                    namespaceUri));
            i++;

            if (!enabled) {
                // the remaining elements and the closing tag are left out
                return writer.getOutput();
            }
        }

        // Reached when enabled is true, or when no attachment exists at index i. For example, with
        // enabled false, one parameter and one attachment, i is 1 and the attachment loop is
        // skipped.
        writer.writeRawBytes(owner.serialize(prefix + "", namespaceUri));

        writer.writeRawBytes(issuer.serialize(prefix + "", namespaceUri));

        writer.writeRawBytes(subject.serialize(prefix + "", namespaceUri));

        // The digest is written through computeDigest, not through a serialize method, and the
        // closing tag uses ROOT_TAG.
        writer.writeRawBytes(digest.computeDigest(prefix + "", namespaceUri));

        writer.writeEndTag(ROOT_TAG);

        return writer.getOutput();
    }

    public static SignatureRequest parse(Node element)
        throws XmlException {
        // Read once before the loop. When it is set, the loop ends after the first child, whatever
        // kind of node that child is.
        boolean halted = Parameter.isHalted();
        SignatureRequest signatureRequest = new SignatureRequest();
        signatureRequest.setNode(element);

        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            String nodeName = children.item(i).getLocalName();

            if (halted) {
                // only the first child is looked at, and only as a digest
                if (nodeName.equals(STRINGS[4])) {
                    // Digest.parse accepts the node only if its local name also equals
                    // Digest.ELEMENT_NAME, and otherwise throws XmlException. A match on table
                    // entry 4 must therefore pass that second check too.
                    signatureRequest.setDigest(Digest.parse(children.item(i)));
                }

                break;
            }

            // Under DOM, non-element children such as whitespace text have a null local name, so
            // these checks skip them. Names that match no table entry are ignored too.
            if ((nodeName != null) &&
                    nodeName.equals(STRINGS[4])) {
                // When a single-valued element appears more than once, the last one wins.
                // Parameters and attachments build up in document order instead.
                Version version = Version.parse(children.item(i));
                signatureRequest.setVersion(version);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[11])) {
                Type type = Type.parse(children.item(i));
                signatureRequest.setType(type);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[10])) {
                Timestamp timestamp = Timestamp.parse(children.item(i));
                signatureRequest.setTimestamp(timestamp);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[5])) {
                Parameter parameter = Parameter.parse(children.item(i));
                signatureRequest.addParameter(parameter);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[0])) {
                Attachment attachment = Attachment.parse(children.item(i));
                signatureRequest.addAttachment(attachment);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[3])) {
                Owner owner = Owner.parse(children.item(i));
                signatureRequest.setOwner(owner);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[2])) {
                Issuer2 issuer = Issuer2.parse(children.item(i));
                signatureRequest.setIssuer(issuer);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[7])) {
                Subject2 subject = Subject2.parse(children.item(i));
                signatureRequest.setSubject(subject);
            } else if ((nodeName != null) &&
                    nodeName.equals(STRINGS[6])) {
                Digest digest = Digest.parse(children.item(i));
                signatureRequest.setDigest(digest);
            }
        }

        // A field whose element was absent stays null, so the returned request may not meet what
        // serialize requires.
        return signatureRequest;
    }

    private void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }

    private void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    /**
     * Builds a request from the ASN.1 document by copying the toString text of each field into a
     * new element object. Unlike parse, it attaches no DOM node.
     */
    public static SignatureRequest fromAsn1(EldDocument eld) {
        SignatureRequest signatureRequest = new SignatureRequest();
        Version version = new Version();
        version.setValue(eld.getVersion().toString());
        signatureRequest.setVersion(version);

        Type type = new Type();
        type.setValue(eld.getType().toString());
        signatureRequest.setType(type);

        Timestamp timestamp = new Timestamp();
        boolean enabled = Parameter.isEnabled();
        timestamp.setValue(eld.getTimestamp().toString());
        signatureRequest.setTimestamp(timestamp);

        int i = 0;

        while (i < eld.getParameters().length) {
            Parameter parameter = new Parameter();
            parameter.setValue(eld.getParameters()[i].toString());
            signatureRequest.addParameter(parameter);
            i++;

            if (!enabled) {
                break;
            }
        }

        // the index is only reset when every parameter was added
        if (enabled) {
            // As in serialize, when enabled is false and there is at least one parameter, i stays
            // at 1. Attachment 0 is then skipped, and only attachment 1 is copied if it exists.
            i = 0;
        }

        while (i < eld.getAttachments().length) {
            Attachment attachment = new Attachment();
            attachment.setValue(eld.getAttachments()[i].toString());
            signatureRequest.addAttachment(attachment);
            i++;

            if (!enabled) {
                break;
            }
        }

        Owner owner = new Owner();
        owner.setValue(eld.getOwner().toString());
        signatureRequest.setOwner(owner);

        Issuer2 issuer = new Issuer2();
        issuer.setValue(eld.getIssuer().toString());
        signatureRequest.setIssuer(issuer);

        Subject2 subject = new Subject2();
        subject.setValue(eld.getSubject().toString());
        signatureRequest.setSubject(subject);

        Digest digest = new Digest();
        // The digest bytes are stored as Base64 text, not through toString as the other fields
        // are.
        digest.setValue(ByteUtils.toBase64(eld.getDigest().getValue()));
        signatureRequest.setDigest(digest);

        // Only while XmlBase reports that it is not initialized, the inverse of the enabled value
        // read earlier is passed to Parameter.setFlag.
        if (!XmlBase.isInitialized()) {
            Parameter.setFlag(!enabled);
        }

        return signatureRequest;
    }

    private static final String[] STRINGS;
    public static final String ROOT_TAG;

    // Decodes the string table: length-prefixed entries in two XOR-encoded blocks.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0010';
        int key = 26;
        boolean lastBlock = false;
        int pos = -1;

        while (true) {
            pos++;

            // Entries are read the same way as in Digest's table, but here the key that is XORed
            // into each mask differs between the two blocks.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;

                switch (index % 7) {
                    case 0:
                        mask = 93;

                        break;

                    case 1:
                        mask = 123;

                        break;

                    case 2:
                        mask = 10;

                        break;

                    case 3:
                        mask = 48;

                        break;

                    case 4:
                        mask = 127;

                        break;

                    case 5:
                        mask = 86;

                        break;

                    default:
                        mask = 22;

                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Entries from both blocks fill one array in order, 13 slots in all.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;

            // When the current block runs out, the first pass switches to the second block, which
            // has its own starting length and key. The second pass ends the loop.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);

                continue;
            }

            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = "".length();
            chunkLength = '\u0012';
            key = 54;
            lastBlock = true;
            pos = -1;
        }

        STRINGS = decoded;
        // Set only after both blocks have been read, as a copy of entry 9.
        ROOT_TAG = STRINGS[9];
    }
}
