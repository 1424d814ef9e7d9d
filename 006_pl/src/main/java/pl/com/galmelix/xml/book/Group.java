/*
 * Represents an envelope element that holds either a signer or an encrypter child. It writes
 * itself through the inherited build method and reads a DOM node back into a new instance. Like
 * Frame2, it reads the shared Query table and skips every child while that table is set. Labels
 * come from a table decoded when the class loads.
 */
package pl.com.galmelix.xml.book;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class Group extends AbstractEnvelope
{

    /**
     * Set at class load to LABELS[2].
     */
    public static final String ROOT_NAME;

    public Group()
    {
    }

    /**
     * Passes LABELS[4] and the caller's prefix and line separator to the superclass build method.
     */
    public byte[] toBytes(String prefix, String nl)
    {
        return build(LABELS[4], prefix, nl);
    }

    /**
     * Walks the children until the first one named LABELS[0] or LABELS[1]. It sets the matching
     * signer or encrypter, then stops, so at most one of them is ever filled.
     */
    public static Group parse(Node node)
        throws XmlException
    {
        String table[] = Query.getTable();
        Group esupp = new Group();
        esupp.setNode(node);
        int i = 0;
        NodeList children = node.getChildNodes();
        for (; i < children.getLength(); i++) {
            // A non-null table stops the loop before any child is inspected, leaving the envelope
            // empty apart from its node.
            if (table != null)
                break;
            String name = children.item(i).getLocalName();
            if (name == null)
                continue;
            boolean check1 = children.item(i).getLocalName().equals(LABELS[0]);
            if (check1) {
                FileLocation signer = FileLocation.fromNode(children.item(i));
                esupp.setSigner(signer);
                break;
            }
            check1 = children.item(i).getLocalName().equals(LABELS[1]);
            if (check1) {
                BinaryData encrypter = BinaryData.fromNode(children.item(i));
                esupp.setEncrypter(encrypter);
                break;
            }
        }

        // Only an element with no child nodes at all is rejected. An envelope whose children match
        // neither name is returned with nothing set.
        if (children.getLength() == 0)
            throw new XmlException(LABELS[3]);
        else
            return esupp;
    }

    private static final String LABELS[];
    // decodes the string table: each pool holds length-prefixed, xor-encoded parts
    static 
    {
        String labels[] = new String[5];
        int idx = 0;
        String pool = "";
        int poolLen = pool.length();
        // The first part of the first pool is three characters long. The length of each later part
        // is read from the pool itself.
        int partLen = 3;
        int partIdx = -1;
        int key = 32;
        boolean lastPool = false;
        while (true) {
            partIdx++;
            char part[] = pool.substring(partIdx, partIdx + partLen).toCharArray();
            int charIdx = 0;
            do {
                int mask;
                switch (charIdx % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                // For example, with key 32 the character at position 0 is XORed with 32 ^ 39 = 7.
                part[charIdx] = (char)(part[charIdx] ^ (key ^ mask));
                charIdx++;
            } while (charIdx < part.length);
            labels[idx++] = new String(part).intern();
            partIdx += partLen;
            if (partIdx < poolLen) {
                partLen = pool.charAt(partIdx);
                continue;
            }
            // After the first pool, the loop runs once more over a second pool with key 106 and a
            // first part length of 43, then ends.
            if (lastPool)
                break;
            pool = "";
            poolLen = pool.length();
            partLen = 43;
            partIdx = -1;
            key = 106;
            lastPool = true;
        }
        LABELS = labels;
        ROOT_NAME = LABELS[2];
    }
}
