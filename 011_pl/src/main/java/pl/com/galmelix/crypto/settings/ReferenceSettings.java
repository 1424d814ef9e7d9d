/*
 * Keeps the canonicalization method and digest algorithm for a signature reference, reads them
 * from the child elements of a DOM node, and writes them back out as XML bytes. The constructor
 * sets defaults, parse overwrites them from any matching child elements, and encode emits an
 * opening element, the optional child values and a closing tag. How parse walks the children and
 * whether encode writes the canonicalization depend on flags read from Settings at call time.
 * Every element name comes from a static string table built once in the static initializer, before
 * any instance exists.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class ReferenceSettings extends XmlNodeBase
{
    /**
     * Child-element name that parse compares against for the canonicalization value. It is copied
     * per instance from the static table.
     */
    private String canonicalizationName;
    
    private String digestName;
    
    private CanonicalizationMethods canonicalization;
    
    private SupportedDigestAlgorithm digestAlgorithm;    
    
    public ReferenceSettings()
    {
        // Defaults that stay in place when parse finds no matching child.
        canonicalizationName = strings[0];
        digestName = strings[3];
        canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
        digestAlgorithm = SupportedDigestAlgorithm.getDefault();
    }
    
    public static ReferenceSettings parse(Node node)
    {
        ReferenceSettings result = new ReferenceSettings();
        // The flag is read once per call. When it is set, only the first child is examined and the
        // loop breaks after it.
        boolean bo = Settings.getFlag();
        NodeList childNodes = node.getChildNodes();
        // The loop has no condition of its own. It ends through the else branch once i reaches the
        // child count.
        for (int i = 0; ; i++)
        if (i < childNodes.getLength())
        {
            String name;
            
            if (bo)
                name = childNodes.item(i).getLocalName();
            else
            {
                // Text and comment nodes have a null local name under DOM, so they are skipped.
                // The continue still advances i.
                if (childNodes.item(i).getLocalName() == null &&
                        !bo)
                {
                    continue;
                }
                name = childNodes.item(i).getLocalName();
            }
            
            // cdv first holds the canonicalization-name test. With the flag clear, it is reused
            // below for the digest-name test.
            boolean cdv = name.equals(result.canonicalizationName);
            if (!bo)
            {
                if (cdv)
                {
                    // The element's first child node supplies the text, which fromAlgorithm maps
                    // to an enum constant. The continue keeps the digest test from running on the
                    // same child.
                    result.setCanonicalization(CanonicalizationMethods.fromAlgorithm(SignatureBase.getNodeText(childNodes.item(i).getChildNodes().item(0))));
                    continue;
                }
                Node altNode = childNodes.item(i);
                cdv = altNode.getLocalName().equals(result.digestName);
            }
            if (cdv)
            {
                Node nodeValue = childNodes.item(i).getChildNodes().item(0);
                // Enum.valueOf needs the exact constant name and throws IllegalArgumentException
                // for any other text. encode writes name(), so a value it wrote parses back to the
                // same constant.
                result.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(SignatureBase.getNodeText(nodeValue)));
            }
            if (bo)
                break;
        }
        else
            break;
        
        return result;
    }
    
    /**
     * A null here makes encode leave out the canonicalization element.
     */
    public void setCanonicalization(CanonicalizationMethods canonicalization)
    {
        this.canonicalization = canonicalization;
    }

    public CanonicalizationMethods getCanonicalization()
    {
        return canonicalization;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm)
    {
        this.digestAlgorithm = digestAlgorithm;
    }

    public SupportedDigestAlgorithm getDigestAlgorithm()
    {
        return digestAlgorithm;
    }
    
    public byte[] encode(String crypto, String signTime)
    {
        XmlWriter writer = new XmlWriter(crypto, signTime);
        // The canonicalization element is written only when flow is enabled and a value is set.
        boolean bo = Settings.isFlowEnabled();
        writer.writePrefixed(strings[1], true);
        if (bo && (canonicalization != null))
        {
            writer.writePrefixed(canonicalizationName, false);
            writer.write(canonicalization.toString());
            writer.writeTagLine(canonicalizationName);
        }
        // A null digest algorithm leaves out the digest element entirely.
        if (digestAlgorithm != null)
        {
            writer.writePrefixed(digestName, false);
            writer.write(digestAlgorithm.name());
            writer.writeTagLine(digestName);
        }
        writer.writeTagLine(endTag);
        return writer.getBytes2();        
    }
    
    /**
     * Assigned in the static initializer from the third table entry.
     */
    public static final String endTag;
    
    /**
     * Four entries, filled by two unpack calls. The first returns the next free index and the
     * second starts writing there.
     */
    private static final String[] strings;
    static {
        String[] root = new String[4];
        int count = unpack("", (char) 25, 12, root, 0);
        unpack("", (char) 10, 68, root, count);
        strings = root;
        endTag = strings[2];
    }

    // Decodes a packed string table: each entry is preceded by its length
    // and every character is XOR-masked depending on its position.
    private static int unpack(String source, char firstLength, int seed, String[] target, int index)
    {
        // The caller supplies only the first entry's length. Each later length is the single char
        // that follows the previous entry.
        int length = firstLength;
        // The position starts at -1 so the pre-increment lands on 0. After each entry it sits on
        // the length char, and the next increment steps past it. Example with a length of 3: read
        // 0..2, position becomes 3, the length is read at 3, and the next entry starts at 4.
        int position = -1;
        while (true)
        {
            position++;
            char[] chars = source.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 64;
                    break;
                case 4:
                    mask = 3;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 34;
                }
                // The key cycles every seven characters and is combined with the seed. Applying
                // the same XOR again restores the original char.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            // Returns the index after the last entry written, so a second call can continue the
            // same table.
            if (position >= source.length())
                return index;
            length = source.charAt(position);
        }
    }
    
}
