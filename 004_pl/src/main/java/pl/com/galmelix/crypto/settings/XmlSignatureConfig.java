/*
 * Holds the canonicalization method and digest algorithm for an XML signature, with defaults set
 * at construction, and converts them to and from XML. fromXml starts from those defaults and
 * replaces each value whose element it finds among the node's direct children. serialize writes
 * each non-null value as a child element under a wrapper element. Element names come from the
 * names table decoded in the static initializer, which also sets ROOT_TAG.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class XmlSignatureConfig extends NodeHolder {

    public static final String ROOT_TAG;
    /**
     * Instance initializers run after the class's static initializer, so the names table is
     * already filled when these tag names are copied.
     */
    private String canonicalizationTag = names[1];
    private String digestAlgorithmTag = names[2];
    /**
     * These defaults survive fromXml whenever the matching element is missing from the node.
     */
    private CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
    private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();

    public XmlSignatureConfig() {

    }

    public static XmlSignatureConfig fromXml(Node node) {
        XmlSignatureConfig config = new XmlSignatureConfig();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // Only the text of the matching element's first child node is parsed; children with
            // other names, or with a null local name such as text nodes, are ignored.
            if (localName.equals(config.canonicalizationTag)) {
                config.setCanonicalization(CanonicalizationMethods.fromAlgorithm(TransformBase.nodeText(children.item(i).getChildNodes().item(0))));
            } else if (children.item(i).getLocalName().equals(config.digestAlgorithmTag)) {
                // Parsed with valueOf, the counterpart of the name() that serialize writes, so the
                // digest element round-trips by its constant name.
                config.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(TransformBase.nodeText(children.item(i).getChildNodes().item(0))));
            }
        }
        return config;
    }

    public void setCanonicalization(CanonicalizationMethods canonicalization) {
        this.canonicalization = canonicalization;
    }

    public CanonicalizationMethods getCanonicalization() {
        return canonicalization;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm algorithm) {
        this.digestAlgorithm = algorithm;
    }

    public SupportedDigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * Setting either value to null through its setter drops its element from the output.
     */
    public byte[] serialize(String tag, String defaultNamespace) {
        XmlWriter writer = new XmlWriter(tag, defaultNamespace);
        writer.writePrefixed(names[3], true);
        if (canonicalization != null) {
            writer.writePrefixed(canonicalizationTag, false);
            // Written with toString, so reading it back depends on
            // CanonicalizationMethods.fromAlgorithm accepting that form.
            writer.write(canonicalization.toString());
            writer.writeOpenTag(canonicalizationTag);
        }
        if (digestAlgorithm != null) {
            writer.writePrefixed(digestAlgorithmTag, false);
            writer.write(digestAlgorithm.name());
            writer.writeOpenTag(digestAlgorithmTag);
        }
        writer.writeOpenTag(names[0]);
        return writer.getOutput();
    }

    private static final String[] names;

    // Decodes the string table: two encoded blocks of length-prefixed chunks,
    // each char XOR-ed with the block's key and a position-dependent mask.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String block = "";
        int length = "".length();
        int chunkLength = 10;
        int key = 74;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                // The mask cycles every seven positions: with key 74 the position-0 mask gives 74
                // ^ 5 = 79, applied again at every seventh char.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // Moves past the decoded chunk; the char found there is the next chunk's length, which
            // the pos++ at the top of the loop skips.
            if ((pos += chunkLength) < length) {
                chunkLength = block.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block with a new key and first chunk length; finishing that
            // block breaks the loop, after which names and ROOT_TAG are set.
            lastBlock = true;
            block = "";
            length = "".length();
            chunkLength = 15;
            key = 76;
            pos = -1;
        }
        names = decoded;
        ROOT_TAG = names[0];
    }

}
