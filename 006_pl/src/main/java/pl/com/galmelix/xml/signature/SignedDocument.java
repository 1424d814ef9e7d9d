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

public class SignedDocument
    extends XmlNodeBase
{

    public static final String NAME;

    private SubjectElement subject = null;

    private ValidityElement validity = null;

    private PublicKeyElement publicKey = null;

    private ArrayList extensions = new ArrayList<>();

    private ArrayList references = new ArrayList<>();

    private DigestElement digest = null;

    private AlgorithmElement algorithm = null;

    private SignatureElement signature = null;

    private CertificateElement certificate = null;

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
        setCache(caches);
        int[] keys = {5, 46, 53, 68, 66, 118, 51};
        while (true) {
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
        NAME = NAMES[9];
    }

    public SignedDocument() {
    }

    public ExtensionElement[] getExtensions() {
        ExtensionElement[] extensions = null;

        extensions = new ExtensionElement[this.extensions.size()];
        return (ExtensionElement[]) this.extensions.toArray(extensions);
    }

    public ReferenceElement[] getReferences() {
        ReferenceElement[] references = null;

        references = new ReferenceElement[this.references.size()];
        return (ReferenceElement[]) this.references.toArray(references);
    }

    public CertificateElement getCertificate() {
        return certificate;
    }

    public void setCertificate(final CertificateElement certificate) {
        this.certificate = certificate;
    }

    public ArrayList getReferenceList() {
        return references;
    }

    public PublicKeyElement getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(final PublicKeyElement publicKey) {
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

    public AlgorithmElement getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final AlgorithmElement algorithm) {
        this.algorithm = algorithm;
    }

    public SignatureElement getSignature() {
        return signature;
    }

    public void setSignature(final SignatureElement signature) {
        this.signature = signature;
    }

    public ValidityElement getValidity() {
        return validity;
    }

    public void setValidity(final ValidityElement validity) {
        this.validity = validity;
    }

    public SubjectElement getSubject() {
        return subject;
    }

    public void setSubject(final SubjectElement subject) {
        this.subject = subject;
    }

    public byte[] encode(String indent, String lineBreak) {
        XmlWriter xmlWriter = new XmlWriter(indent, lineBreak);
        String namesString = NAMES[2];
        xmlWriter.writeText(StringUtil
            .replace(namesString, NAMES[8], lineBreak), true);
        XmlNodeBase[] caches = getCache();
        String namesString1 = NAMES[5];
        xmlWriter.writePrefixed(namesString1, valid);
        int i = 0;
        xmlWriter.writeRawBytes(subject.encode(indent + "", lineBreak));
        xmlWriter.writeRawBytes(validity.encode(indent + "", lineBreak));
        xmlWriter.writeRawBytes(publicKey.encode(indent + "", lineBreak));
        while (i < getExtensions().length) {
            xmlWriter.writeRawBytes(getExtensions()[i].encode(indent + "", lineBreak));
            i++;
            if (caches == null) {
                break;
            }
        }

        if (caches != null) {
            i = 0;
        }
        while (i < getReferences().length) {
            xmlWriter.writeRawBytes(getReferences()[i].encode(indent + "", lineBreak));
            i++;
            if (caches == null) {
                return xmlWriter.getOutput();
            }
        }

        xmlWriter.writeRawBytes(digest.encode(indent + "", lineBreak));
        xmlWriter.writeRawBytes(algorithm.encode(indent + "", lineBreak));
        xmlWriter.writeRawBytes(signature.encode(indent + "", lineBreak));
        xmlWriter.writeRawBytes(certificate.encode(indent + "", lineBreak));
        String namesString2 = NAMES[9];
        xmlWriter.writeOpenTag(namesString2);

        return xmlWriter.getOutput();
    }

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
            if (caches == null) {
                if (elementName.equals(NAMES[3])) {
                    CertificateElement certificate =
                        CertificateElement.parse(nodeList.item(i));
                    content.setCertificate(certificate);
                }
                break;
            }

            if (elementName != null) {
                if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[3])) {
                    SubjectElement subject =
                        SubjectElement.parse(nodeList.item(i));
                    content.setSubject(subject);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[4])) {
                    ValidityElement validity =
                        ValidityElement.parse(nodeList.item(i));
                    content.setValidity(validity);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[6])) {
                    PublicKeyElement publicKey =
                        PublicKeyElement.parse(nodeList
                            .item(i));
                    content.setPublicKey(publicKey);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[0])) {
                    ExtensionElement extension =
                        ExtensionElement.parse(nodeList
                            .item(i));
                    content.addExtension(extension);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[12])) {
                    ReferenceElement reference =
                        ReferenceElement.parse(nodeList
                            .item(i));
                    content.addReference(reference);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[10])) {
                    DigestElement digest =
                        DigestElement.parse(nodeList.item(i));
                    content.setDigest(digest);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[7])) {
                    AlgorithmElement algorithm =
                        AlgorithmElement.parse(nodeList.item(i));
                    content.setAlgorithm(algorithm);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[1])) {
                    SignatureElement signature =
                        SignatureElement.parse(nodeList
                            .item(i));
                    content.setSignature(signature);
                } else if ((elementName =
                        nodeList.item(i).getLocalName()).equals(NAMES[11])) {
                    CertificateElement certificate =
                        CertificateElement.parse(nodeList
                            .item(i));
                    content.setCertificate(certificate);
                }
            }

            i++;
        }

        return content;
    }

    private void addExtension(final ExtensionElement extension) {
        this.extensions.add(extension);
    }

    private void addReference(final ReferenceElement attribute) {
        this.references.add(attribute);
    }

    public static SignedDocument of(CertTemplate certTemplate) {
        final XmlNodeBase[] caches = getCache();

        SignedDocument content = new SignedDocument();

        SubjectElement subject = new SubjectElement();
        subject.setValue(certTemplate.getVersion().toString());
        content.setSubject(subject);

        ValidityElement validity = new ValidityElement();
        validity.setValue(certTemplate.getIssuer().toString());
        content.setValidity(validity);

        PublicKeyElement publicKey = new PublicKeyElement();
        publicKey.setValue(certTemplate.getValidity().toString());
        content.setPublicKey(publicKey);

        int i = 0;
        while (i < certTemplate.getExtensionArray().length) {
            ExtensionElement extensionNode = new ExtensionElement();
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
        while (i < certTemplate.getAttributeArray().length) {
            ReferenceElement reference = new ReferenceElement();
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

        AlgorithmElement algorithm = new AlgorithmElement();
        algorithm.setValue(certTemplate.getSignatureAlgorithm().toString());
        content.setAlgorithm(algorithm);

        SignatureElement signature = new SignatureElement();
        signature.setValue(certTemplate.getKeyUsage().toString());
        content.setSignature(signature);

        CertificateElement certificate = new CertificateElement();
        certificate.setValue(DateUtils.formatDateTime(certTemplate.getTrailer()
                .getDate()));
        content.setCertificate(certificate);

        if (XmlNodeBase.getContext() != null) {
            setCache(new XmlNodeBase[2]);
        }

        return content;
    }

    public static void setCache(final XmlNodeBase[] cache) {
        SignedDocument.cache = cache;
    }

    public static XmlNodeBase[] getCache() {
        return cache;
    }

}
