/*
 * Maps a signed-document XML element to typed child objects and back. `parse` walks a DOM node's
 * children and dispatches each on its local name to the matching child parser, `of` fills the same
 * fields from a `CertTemplate`, and `encode` writes them out again in a fixed order. A static
 * `cache` array is shared by every instance and all three paths: whether it is null changes how
 * many extensions and references are read or written, and how many children `parse` examines. The
 * class initializer sets it before any method runs, and `of` may replace it.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.codec.CertTemplate;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.XmlCodec;
import pl.com.galmelix.xml.sign.SignatureValue;

public class SignedDocument
    extends XmlNodeBase
{

    public static final String NAME;

    private XmlCodec subject = null;

    private Method validity = null;

    private Host publicKey = null;

    /**
     * Raw list that holds only `Header` objects, added through `addExtension`; `getExtensions`
     * relies on that when it copies into a `Header[]`.
     */
    private ArrayList extensions = new ArrayList<>();

    /**
     * Raw list of `Cookie` objects, added through `addReference`; `getReferences` copies it into a
     * `Cookie[]`.
     */
    private ArrayList references = new ArrayList<>();

    private DigestElement digest = null;

    private Path algorithm = null;

    private Body signature = null;

    private SignatureValue certificate = null;

    /**
     * Static, so a change made by any caller or any instance affects later `encode`, `parse` and
     * `of` calls everywhere. Only its null-ness is ever tested.
     */
    private static XmlNodeBase[] cache;

    private static final String[] NAMES;

    // Builds the string table from its encoded form.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        XmlNodeBase[] caches = new XmlNodeBase[3];
        char blockLength = '\u0012';
        int offset = -1;
        int seed = 69;
        boolean lastPart = false;
        // Sets the shared cache to a non-null three-element array during class initialization, so
        // later calls see the full-loop behaviour until `setCache(null)` is called.
        setCache(caches);
        int[] keys = {5, 46, 53, 68, 66, 118, 51};
        while (true) {
            // Each block starts one character after the previous block's end. After the first
            // block, the character at the block's end gives the next block's length.
            char[] blockChars = encoded.substring(++offset, offset + blockLength).toCharArray();
            int index = 0;
            do {
                blockChars[index] ^= seed ^ keys[index % 7];
                index++;
            } while (index < blockChars.length);
            decoded[count++] = new String(blockChars).intern();
            if ((offset += blockLength) < length) {
                blockLength = encoded.charAt(offset);
                continue;
            }
            // A second pass with a new seed and initial length decodes the second group of strings
            // into the same array, continuing at `count`.
            if (lastPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            blockLength = '\f';
            offset = -1;
            seed = 45;
            lastPart = true;
        }
        NAMES = decoded;
        // `encode` writes this same table entry as its final tag.
        NAME = NAMES[9];
    }

    public SignedDocument() {
    }

    public Header[] getExtensions() {
        Header[] extensions = null;

        // The array is sized exactly, so `toArray` fills it rather than allocating another. The
        // result is a fresh copy on each call.
        extensions = new Header[this.extensions.size()];
        return (Header[]) this.extensions.toArray(extensions);
    }

    public Cookie[] getReferences() {
        Cookie[] references = null;

        references = new Cookie[this.references.size()];
        return (Cookie[]) this.references.toArray(references);
    }

    public SignatureValue getCertificate() {
        return certificate;
    }

    public void setCertificate(final SignatureValue certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns the backing list itself, so changes made through it are seen by later `encode`
     * calls.
     */
    public ArrayList getReferenceList() {
        return references;
    }

    public Host getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(final Host publicKey) {
        this.publicKey = publicKey;
    }

    public ArrayList getExtensionList() {
        return extensions;
    }

    public DigestElement getDigest() {
        return digest;
    }

    public void setDigest(final DigestElement digest) {
        this.digest = digest;
    }

    public Path getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final Path algorithm) {
        this.algorithm = algorithm;
    }

    public Body getSignature() {
        return signature;
    }

    public void setSignature(final Body signature) {
        this.signature = signature;
    }

    public Method getValidity() {
        return validity;
    }

    public void setValidity(final Method validity) {
        this.validity = validity;
    }

    public XmlCodec getSubject() {
        return subject;
    }

    public void setSubject(final XmlCodec subject) {
        this.subject = subject;
    }

    /**
     * Serializes the document into a byte array. Every single-valued child must be set, because
     * each one is dereferenced without a null check.
     */
    public byte[] encode(String indent, String lineBreak) {
        XmlWriter xmlWriter = new XmlWriter(indent, lineBreak);
        String namesString = NAMES[2];
        // Writes a header text in which every occurrence of one table string is replaced by the
        // caller's line break.
        xmlWriter.writeText(StringUtil
            .replace(namesString, NAMES[8], lineBreak), true);
        XmlNodeBase[] caches = getCache();
        String namesString1 = NAMES[5];
        xmlWriter.writePrefixed(namesString1, valid);
        int i = 0;
        // Children are appended in a fixed order: subject, validity, public key, extensions,
        // references, digest, algorithm, signature and certificate. `indent + ""` passes the same
        // indent to each child.
        xmlWriter.writeRawBytes(subject.serialize(indent + "", lineBreak));
        xmlWriter.writeRawBytes(validity.sign(indent + "", lineBreak));
        xmlWriter.writeRawBytes(publicKey.sign(indent + "", lineBreak));
        // `getExtensions()` builds a new array on every test and index. With a null cache the loop
        // stops after writing the first extension.
        while (i < getExtensions().length) {
            xmlWriter.writeRawBytes(getExtensions()[i].sign(indent + "", lineBreak));
            i++;
            if (caches == null) {
                break;
            }
        }

        // The index is reset only when the cache is set. With a null cache the reference loop
        // starts where the extension loop stopped: with 3 extensions and 2 references, it writes
        // extension 0 and then reference 1.
        if (caches != null) {
            i = 0;
        }
        while (i < getReferences().length) {
            xmlWriter.writeRawBytes(getReferences()[i].sign(indent + "", lineBreak));
            i++;
            if (caches == null) {
                // With a null cache, output ends after the first reference written, so the digest,
                // algorithm, signature and certificate are not emitted.
                return xmlWriter.getOutput();
            }
        }

        xmlWriter.writeRawBytes(digest.encode(indent + "", lineBreak));
        xmlWriter.writeRawBytes(algorithm.sign(indent + "", lineBreak));
        xmlWriter.writeRawBytes(signature.sign(indent + "", lineBreak));
        xmlWriter.writeRawBytes(certificate.toBytes(indent + "", lineBreak));
        String namesString2 = NAMES[9];
        xmlWriter.writeOpenTag(namesString2);

        return xmlWriter.getOutput();
    }

    /**
     * Builds a `SignedDocument` from the children of `node`. Children with an unknown name are
     * ignored. A repeated single-valued child overwrites the earlier one, so the last one wins,
     * while extensions and references accumulate in document order.
     */
    public static SignedDocument parse(final Node node)
            throws XmlException {
        String elementName = null;
        SignedDocument content = null;
        NodeList nodeList = null;
        XmlNodeBase[] caches = getCache();
        content = new SignedDocument();
        content.setNode(node);

        nodeList = node.getChildNodes();

        int i = 0;
        while (i < nodeList.getLength()) {
            elementName = nodeList.item(i).getLocalName();
            // With a null cache, only the first child is examined. It becomes the certificate if
            // its name matches, and the loop then ends.
            if (caches == null) {
                if (elementName.equals(NAMES[3])) {
                    SignatureValue certificate =
                        SignatureValue.parse(nodeList.item(i));
                    content.setCertificate(certificate);
                }
                break;
            }

            // Text and comment children have a null local name and are skipped here.
            if (elementName != null) {
                if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[3])) {
                    XmlCodec subject =
                        XmlCodec.parse(nodeList.item(i));
                    content.setSubject(subject);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[4])) {
                    Method validity =
                        Method.parse(nodeList.item(i));
                    content.setValidity(validity);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[6])) {
                    Host publicKey =
                        Host.parse(nodeList
                            .item(i));
                    content.setPublicKey(publicKey);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[0])) {
                    Header extension =
                        Header.parse(nodeList
                            .item(i));
                    // Extensions and references are appended rather than set, so any number of
                    // them may appear.
                    content.addExtension(extension);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[12])) {
                    Cookie reference =
                        Cookie.parse(nodeList
                            .item(i));
                    content.addReference(reference);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[10])) {
                    DigestElement digest =
                        DigestElement.parse(nodeList.item(i));
                    content.setDigest(digest);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[7])) {
                    Path algorithm =
                        Path.parse(nodeList.item(i));
                    content.setAlgorithm(algorithm);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[1])) {
                    Body signature =
                        Body.parse(nodeList
                            .item(i));
                    content.setSignature(signature);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[11])) {
                    SignatureValue certificate =
                        SignatureValue.parse(nodeList
                            .item(i));
                    content.setCertificate(certificate);
                }
            }

            i++;
        }

        return content;
    }

    private void addExtension(final Header extension) {
        this.extensions.add(extension);
    }

    private void addReference(final Cookie attribute) {
        this.references.add(attribute);
    }

    /**
     * Builds a document from a certificate template. Each template part is stored as its
     * `toString()` text in the child object named below, so every getter used must return
     * non-null.
     */
    public static SignedDocument of(CertTemplate certTemplate) {
        final XmlNodeBase[] caches = getCache();

        SignedDocument content = new SignedDocument();

        XmlCodec subject = new XmlCodec();
        subject.setValue(certTemplate.getVersion().toString());
        content.setSubject(subject);

        Method validity = new Method();
        validity.setValue(certTemplate.getIssuer().toString());
        content.setValidity(validity);

        Host publicKey = new Host();
        // The template's validity goes into the `publicKey` field and its issuer into `validity`.
        // `encode` writes them in that field order.
        publicKey.setValue(certTemplate.getValidity().toString());
        content.setPublicKey(publicKey);

        int i = 0;
        while (i < certTemplate.getExtensionArray().length) {
            Header extensionNode = new Header();
            extensionNode.setValue(certTemplate.getExtensionArray()[i].toString());
            content.addExtension(extensionNode);
            i++;
            if (caches == null) {
                break;
            }
        }

        if (caches != null) {
            i = 0;
        }
        // With a null cache, the index carries over from the extension loop and this loop adds at
        // most one reference.
        while (i < certTemplate.getAttributeArray().length) {
            Cookie reference = new Cookie();
            reference.setValue(certTemplate.getAttributeArray()[i].toString());
            content.addReference(reference);
            i++;
            if (caches == null) {
                break;
            }
        }

        DigestElement digest = new DigestElement();
        digest.setValue(certTemplate.getPublicKey().toString());
        content.setDigest(digest);

        Path algorithm = new Path();
        algorithm.setValue(certTemplate.getSignatureAlgorithm().toString());
        content.setAlgorithm(algorithm);

        Body signature = new Body();
        signature.setValue(certTemplate.getKeyUsage().toString());
        content.setSignature(signature);

        SignatureValue certificate = new SignatureValue();
        // The trailer is converted to a date and stored as UTC-formatted text.
        certificate.setValue(DateUtils.formatUtcDate(certTemplate.getTrailer()
                .toDate()));
        content.setCertificate(certificate);

        // When a context is present, the shared cache is replaced with a fresh two-element array.
        // This affects every later call on the class, not just this document.
        if (XmlNodeBase.getContext() != null) {
            setCache(new XmlNodeBase[2]);
        }

        return content;
    }

    /**
     * Passing null switches `encode`, `parse` and `of` to their single-item paths described above.
     */
    public static void setCache(final XmlNodeBase[] cache) {
        SignedDocument.cache = cache;
    }

    public static XmlNodeBase[] getCache() {
        return cache;
    }

}
