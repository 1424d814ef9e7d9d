/*
 * Abstract base for signature-element handlers; it holds an algorithm name and a signature value
 * and declares two `sign` overloads. `createSigner` maps an algorithm name to a concrete subclass.
 * `fromXml` reads a DOM element's algorithm attribute, builds a signer from it, and may replace
 * that signer with one built from a recognized child element. Every name it compares against comes
 * from a string table decoded in the static initializer, which also sets `SIGNER_CONSTANT`.
 * Subclasses read `algorithmName` directly.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEngineException;

public abstract class Signer extends AbstractXmlNode {

    /**
     * A public copy of `STRINGS[8]`, assigned only after the table has been decoded in the static
     * block.
     */
    public static final String SIGNER_CONSTANT;

    protected String signatureValue = null;
    protected String algorithmName = null;

    private final static String STRINGS[];

    public String getAlgorithmName() {
        return algorithmName;
    }

    public void setAlgorithmName(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public Signer() {}

    /**
     * Tests run in a fixed order with case-insensitive matching, and the first match wins. A name
     * accepted by `CanonicalizationMethods.isSupported` therefore gets a `DigestSigner` before the
     * `STRINGS[5]` test is reached. The result is null when no test matches, or when a constructor
     * throws; in that case the stack trace is printed. A null name fails at the first
     * `equalsIgnoreCase`.
     */
    public static Signer createSigner(String algorithmName) {

        Signer signer = null;

        if (algorithmName.equalsIgnoreCase(STRINGS[3])) {
            try {
                // `STRINGS[3]` yields an `XPathNodeFilter` built with `STRINGS[1]`, whereas
                // `STRINGS[2]` below yields one built with null.
                signer = new XPathNodeFilter(STRINGS[1]);
                signer.setAlgorithmName(algorithmName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else
            if (algorithmName.equalsIgnoreCase(STRINGS[2])) {
                try {
                    signer = new XPathNodeFilter(null);
                    signer.setAlgorithmName(algorithmName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else
                if (algorithmName.equalsIgnoreCase(STRINGS[7])) {
                    try {
                        signer = new XmlSealer(null);
                        signer.setAlgorithmName(algorithmName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else
                    if (algorithmName.equalsIgnoreCase(STRINGS[6])) {
                        try {
                            signer = new XmlUnsealer(null);
                            signer.setAlgorithmName(algorithmName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else
                        if (CanonicalizationMethods.isSupported(algorithmName)) {
                            // The algorithm name must be set here because `DigestSigner` uses it
                            // to pick its canonicalizer.
                            signer = new DigestSigner();
                            signer.setAlgorithmName(algorithmName);
                        }
                        else
                            if (algorithmName.equalsIgnoreCase(STRINGS[5])) {
                                signer = new NullSigner();
                                signer.setAlgorithmName(algorithmName);
                            }

        return signer;

    }

    public abstract byte[] sign(String namespaceIndent, String nodeIndent);
    public abstract byte[] sign(String declarationXml, String namespaceIndent, String nodeIndent);



    /**
     * Precondition: the element carries an attribute named `STRINGS[4]`, and its value names an
     * algorithm that `createSigner` recognizes. Otherwise `getNamedItem` or `createSigner` returns
     * null and a later call on it throws.
     */
    public static Signer fromXml(Node signatureNode)
            throws XmlEngineException {
        Signer signer;
        String signatureMethod;
        NodeList signatureNodeCollection;

        NamedNodeMap attrs = signatureNode.getAttributes();
        signatureMethod = attrs.getNamedItem(STRINGS[4]).getNodeValue();
        signer = createSigner(signatureMethod);
        signer.setNode(signatureNode);

        // Children are scanned in document order. The first child matching one of the three
        // branches replaces the attribute-based signer and ends the scan; if none matches, the
        // signer from `createSigner` is returned.
        signatureNodeCollection = signatureNode.getChildNodes();

        for (int i = 0; i < signatureNodeCollection.getLength(); i++) {
            // Text and comment nodes, and nodes built without namespace awareness, have a null
            // local name and are skipped.
            if (signatureNodeCollection.item(i).getLocalName() == null)
                continue;
            // A child with `XPathNodeFilter`'s element name and a namespace other than
            // `STRINGS[0]` goes here. The `XmlSealer` branch, which tests the same local name, is
            // therefore reached only when the namespace matches `STRINGS[0]` as well as
            // `STRINGS[7]`.
            if (signatureNodeCollection.item(i).getLocalName().equals(XPathNodeFilter.getElementName())
                    && !signatureNodeCollection.item(i).getNamespaceURI().equalsIgnoreCase(STRINGS[0])) {
                signer = XPathNodeFilter.createFromNode(signatureNodeCollection.item(i));
                signer.setAlgorithmName(signatureMethod);
                // Each replacement reapplies the algorithm name and the outer `signatureNode`, so
                // the returned signer points at the signature element, not at the child it was
                // built from.
                signer.setNode(signatureNode);
                break;
            }
            else
                if (signatureNodeCollection.item(i).getLocalName().equals(XPathNodeFilter.getElementName())
                        && signatureNodeCollection.item(i).getNamespaceURI().equalsIgnoreCase(STRINGS[7])) {
                    signer = XmlSealer.createFromNode(signatureNodeCollection.item(i));
                    signer.setAlgorithmName(signatureMethod);
                    signer.setNode(signatureNode);
                    break;
                }
                else
                    if (signatureNodeCollection.item(i).getLocalName().equals(XmlUnsealer.getNamespace())
                            && signatureNodeCollection.item(i).getNamespaceURI().equalsIgnoreCase(STRINGS[9])) {

                        signer = XmlUnsealer.fromNode(signatureNodeCollection.item(i));
                        signer.setAlgorithmName(signatureMethod);
                        signer.setNode(signatureNode);
                        break;
                    }

        }

        return signer;
    }


    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

    static {
        // the string table is stored encoded and decoded once when the class loads
        String[] decoded = new String[10];
        // The first call uses key 111 and a first chunk of 41 characters (the ')' character). The
        // second call uses key 82 and a first chunk of 9, and continues from the returned count
        // until all ten slots are filled.
        int count = decodeAll("", ')', 111, decoded, 0);
        decodeAll("", '\t', 82, decoded, count);
        STRINGS = decoded;
        SIGNER_CONSTANT = STRINGS[8];
    }

    // each chunk is preceded by its length, except the first one
    private static int decodeAll(String data, int length, int key, String[] target, int count) {
        int pos = 0;
        while (true) {
            target[count++] = decode(data.substring(pos, pos + length), key);
            pos += length;
            if (pos >= data.length())
                return count;
            length = data.charAt(pos++);
        }
    }

    /**
     * Works like `DigestSigner.decode` but with its own seven-mask cycle. For key 111, position 0
     * is XORed with 111 ^ 12 = 99, and that value recurs every seven characters.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
