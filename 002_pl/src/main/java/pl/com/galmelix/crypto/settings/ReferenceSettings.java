/*
 * Holds the canonicalization method and digest algorithm for a reference, and converts them to and
 * from XML. The constructor sets defaults and reads its tag names from the static string table.
 * serialize writes the settings as child elements closed by the ELEMENT_NAME tag, and parse
 * rebuilds an instance from a DOM node by matching child local names against the same tags. Both
 * methods branch on Settings.getActiveFlag(). With zero, serialize leaves out the canonicalization
 * element and parse looks at the first child only.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class ReferenceSettings extends XmlElement {
    //reference settings
    public static final String ELEMENT_NAME;
    /**
     * Per-instance copies of table entries; parse compares children against the copies held by its
     * own fresh instance, so reading and writing use the same names.
     */
    private String digestTag;
    private String canonicalizationTag;
    private static final String[] strings;
    public ReferenceSettings()
    {
        canonicalizationTag = strings[0];
        digestTag = strings[3];
        // These defaults stay in place whenever parse finds no matching child for a field.
        canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
        digestAlgorithm = SupportedDigestAlgorithm.getDefault();
    }

    public void setCanonicalization(CanonicalizationMethods canonicalization)
    {
        this.canonicalization = canonicalization;
    }
    private CanonicalizationMethods canonicalization;

    public CanonicalizationMethods getCanonicalization()
    {
        return canonicalization;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm)
    {
        this.digestAlgorithm = digestAlgorithm;
    }
    private SupportedDigestAlgorithm digestAlgorithm;

    public SupportedDigestAlgorithm getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    /**
     * Builds the whole element in one XmlWriter: the strings[2] opening, optional canonicalization
     * and digest children, then the ELEMENT_NAME tag. Each child passes its tag before and after
     * its value. A null field drops its child, so a later parse keeps the default for it.
     */
    public byte[] serialize(String namespace, String indent) {

        XmlWriter xmlWriter = new XmlWriter(namespace, indent);
        int i = Settings.getActiveFlag();
        xmlWriter.writeText(strings[2], true);
        if(i != 0) {
            if (canonicalization != null) {
                xmlWriter.writeText(canonicalizationTag, false);
                // Written with toString() but read back through
                // CanonicalizationMethods.fromAlgorithm, so those two must agree for a value to
                // survive a round trip.
                xmlWriter.writeString(canonicalization.toString());
                xmlWriter.writeOpenTag(canonicalizationTag);
            }
        }
        if(digestAlgorithm != null) {
            xmlWriter.writeText(digestTag, false);
            // Written with name() and read back with SupportedDigestAlgorithm.valueOf, so the
            // stored text must match a constant name exactly.
            xmlWriter.writeString(digestAlgorithm.name());
            xmlWriter.writeOpenTag(digestTag);
        }
        xmlWriter.writeOpenTag(strings[1]);

        byte[] bytes = xmlWriter.getOutput();
        return bytes;
    }

    /**
     * Starts from a default instance and overwrites a field for each matching child. A repeated
     * child therefore leaves the last value, and an absent child keeps the default. Each value is
     * the text of the element's first child node.
     */
    public static ReferenceSettings parse(Node node)
    {
        ReferenceSettings rs = new ReferenceSettings();
        int i = Settings.getActiveFlag();
        NodeList nl = node.getChildNodes();
        for(int j = 0; j < nl.getLength(); j++)
        {
            String jj = nl.item(j).getLocalName();
            // With a nonzero flag, children without a local name, such as text between elements,
            // are skipped.
            if(i == 0 || jj != null)
            {
                if(i != 0)
                    jj = nl.item(j).getLocalName();
                boolean test = jj.equals(rs.canonicalizationTag);
                if(i != 0 && test)
                {
                    rs.setCanonicalization(CanonicalizationMethods.fromAlgorithm(AbstractSignatureElement.getTextValue(nl.item(j).getChildNodes().item(0))));
                }
                else
                {
                    if(i != 0)
                        test = nl.item(j).getLocalName().equals(rs.digestTag);
                    if(test)
                    {
                        Node tn = nl.item(j).getChildNodes().item(0);
                        rs.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(AbstractSignatureElement.getTextValue(tn)));
                    }
                }
            }
            if(i == 0)
                break;
        }

        return rs;
    }

    static {
        // decodes the string table
        String[] allStrings = new String[4];
        // Fills the four table entries in two passes. Each chunk's length is the starting c for
        // the first chunk, then the character right after the previous chunk. Every character is
        // XORed with key ^ mask, where mask cycles with period 7 over the position within the
        // chunk. The second pass switches source, first length and key, and ends the loop.
        int i = 0;
        String s = "";
        int k = s.length();
        char c = '\031';
        int j = -1;
        int key = 99;
        boolean secondPart = false;
        while(true)
        {
            char[] ac = s.substring(++j, j + c).toCharArray();
            int i1 = 0;
            do
            {
                int mask;
                switch(i1 % 7)
                {
                case 0: // '\0'
                    mask = 'B';
                    break;

                case 1: // '\001'
                    mask = '#';
                    break;

                case 2: // '\002'
                    mask = 'B';
                    break;

                case 3: // '\003'
                    mask = 'e';
                    break;

                case 4: // '\004'
                    mask = '.';
                    break;

                case 5: // '\005'
                    mask = '$';
                    break;

                default:
                    mask = 'z';
                    break;
                }
                ac[i1] = (char) (ac[i1] ^ (key ^ mask));
                i1++;
            } while(i1 < ac.length);
            allStrings[i++] = (new String(ac)).intern();
            if((j += c) < k)
            {
                c = s.charAt(j);
                continue;
            }
            if(secondPart)
                break;
            s = "";
            k = s.length();
            c = '\n';
            j = -1;
            key = 100;
            secondPart = true;
        }
        strings = allStrings;
        // The same entry that serialize writes as its last tag.
        ELEMENT_NAME = ReferenceSettings.strings[1];
    }
}
