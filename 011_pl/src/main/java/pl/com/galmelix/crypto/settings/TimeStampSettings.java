/*
 * Holds timestamping settings: a host, a policy, an optional authorisation value and optional
 * digest-calculator settings. parse fills these from a node's attributes and child elements,
 * encode writes them as XML bytes, and toProperties copies them into a TimeStampingProperties
 * object. Which parts are read or written depends on Settings.getFlag in encode and
 * Settings.isFlowEnabled elsewhere, both read at call time. Element and attribute names come from
 * an eight-entry static table built in the static initializer.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class TimeStampSettings
{
    public CryptoSettings2 getDigestCalculator()
    {
        return digestCalculator;
    }

    public void setDigestCalculator(CryptoSettings2 digestCalculator)
    {
        this.digestCalculator = digestCalculator;
    }

    public String getPolicy()
    {
        return policy;
    }

    public void setPolicy(String policy)
    {
        this.policy = policy;
    }

    public String getTimeStampHost()
    {
        return timeStampHost;
    }

    public void setTimeStampHost(String timeStampHost)
    {
        this.timeStampHost = timeStampHost;
    }
    
    public byte[] encode(String crypto) throws Exception
    {
        // With the flag set, only the policy element and the closing tag follow the opening
        // element. The authorisation, digest-calculator and host parts are written only when the
        // flag is clear.
        boolean bo = Settings.getFlag();
        XmlWriter writer = new XmlWriter("", crypto);        
        writer.writeIndented(strings[2]);
        if (!bo)
        {
            // The attribute named by the first table entry is written only when an authorisation
            // value is set.
            if (authorisation != null)
                writer.writeAttribute(strings[0], authorisation);
            writer.writeBlankLine(true);
            // The digest-calculator settings are written as their raw encrypt output, placed
            // before the host element.
            if (digestCalculator != null)
                writer.writeRawBytes(digestCalculator.encrypt(crypto));
            // The host element's name is held in elementName. The host text is escaped before it
            // is written.
            writer.writePrefixed(elementName, false);
            writer.writeEscaped(timeStampHost);
            writer.writeOpenTag(elementName);
        }
        // The policy element uses the name held in attributeName and is left out when the policy
        // is null.
        if (policy != null)
        {
            writer.writePrefixed(attributeName, false);
            writer.writeEscaped(policy);
            writer.writeOpenTag(attributeName);
        }
        // sectionName closes what was opened by writeIndented.
        writer.writeOpenTag(sectionName);
        return writer.getOutput();
    }
    
    public static TimeStampSettings parse(Node node) throws XmlException 
    {
        TimeStampSettings result = new TimeStampSettings();
        boolean bo = Settings.isFlowEnabled();          
        Node altNode;
        NamedNodeMap attributes = node.getAttributes();
        // Looks up the attribute named by the eighth table entry.
        altNode = attributes.getNamedItem(strings[7]);
        // With flow enabled, the children of node itself are scanned. Otherwise the children of
        // the attribute node found above are scanned, so it must be present.
        Node cachedNode = bo? node: altNode;
        // The authorisation value is read from the attribute named by the first table entry, but
        // only when the eighth-entry attribute exists.
        if (bo && (altNode != null))
            result.setAuthorisation(attributes.getNamedItem(strings[0]).getNodeValue());
        
        NodeList childNodes = cachedNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            String name = childNodes.item(i).getLocalName();
            // With flow disabled, only the first child is examined. If its name matches
            // attributeName, it is parsed as digest-calculator settings, and the loop then stops.
            if (!bo)
            {
                if (name.equals(attributeName))
                    result.setDigestCalculator(CryptoSettings2.parse(childNodes.item(i)));
                break;
            }
            // Children without a local name, such as text nodes, are skipped.
            if (name == null)
                continue;
            // The else-if chain means each child sets at most one field, and a repeated element
            // overwrites the earlier value.
            if (name.equals(attributeName))
                result.setPolicy(SignatureBase.getNodeText(childNodes.item(i).getChildNodes().item(0)));
            else if (childNodes.item(i).getLocalName().equals(elementName))
                result.setTimeStampHost(SignatureBase.getNodeText(childNodes.item(i).getChildNodes().item(0)));
            else if (childNodes.item(i).getLocalName().equals(strings[5]))
                result.setDigestCalculator(CryptoSettings2.parse(childNodes.item(i)));
        }
        
        return result;
    }

    public pl.com.galmelix.crypto.library.properties.TimeStampingProperties toProperties()
    {
        pl.com.galmelix.crypto.library.properties.TimeStampingProperties properties = 
            new pl.com.galmelix.crypto.library.properties.TimeStampingProperties();
        // The policy and host are copied whatever the flow setting.
        properties.setPolicy(policy);
        boolean bo = Settings.isFlowEnabled();
        properties.setTimeStampHost(timeStampHost);
        if (bo)
        {
            properties.setAuthorisation(this.isAuthorisationNeeded());
            // Credentials are copied only when both the username and the password are configured.
            // A pair with one half missing passes neither.
            if (CryptoConfig.getBasicAuthUsername() != null &&
                CryptoConfig.getBasicAuthPassword() != null)
            {
                properties.setBasicAuthUsername(CryptoConfig.getBasicAuthUsername());
                properties.setBasicAuthPassword(CryptoConfig.getBasicAuthPassword());
            }
        }
        return properties;
    }
    
    public static final String sectionName;
    /**
     * Null means no authorisation attribute was read or set.
     */
    private String authorisation = null;
    private CryptoSettings2 digestCalculator = null;
    private String policy;
    private String timeStampHost;
    
    public void setAuthorisation(String value)
    {
        authorisation = value;
    }
    
    public boolean isAuthorisationNeeded()
    {
        // With flow enabled, a null value gives true, and otherwise the result is true unless the
        // value equals the seventh table entry ignoring case. With flow disabled, the result is
        // true only on such a match, and authorisation must be non-null. Example: with flow on and
        // a value matching that entry in any case, the match gives true and the negation returns
        // false.
        boolean bo = Settings.isFlowEnabled();
        if (bo && (authorisation == null))
            return true;
        boolean result = authorisation.equalsIgnoreCase(strings[6]);
        if (bo)
            result = !result;
        return result;
    }
    
    /**
     * Assigned once in the static initializer and used as the policy element name by both encode
     * and parse.
     */
    private static String attributeName;
        
    private static String elementName; 
    
    private static final String[] strings;
    
    static 
    { 
        // Eight entries. The second unpack call continues at the index returned by the first.
        String[] root = new String[8];
        int count = unpack("", (char) 13, 15, root, 0);
        unpack("", (char) 5, 92, root, count);
        strings = root;
        sectionName = strings[1];
    
        attributeName = strings[4];

        
        elementName = strings[3];
        
    }

    // Decodes a packed string table: each entry is preceded by its length
    // and every character is XOR-masked depending on its position.
    private static int unpack(String source, char firstLength, int seed, String[] target, int index)
    {
        int length = firstLength;
        int position = -1;
        while (true)
        {
            // The position steps past each length char to the start of the entry's text.
            position++;
            char[] chars = source.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 93;
                }
                // The mask cycles every seven characters and is combined with this class's seed,
                // and applying it twice restores the char.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            // Returns the next free index so the second call continues the same table.
            if (position >= source.length())
                return index;
            length = source.charAt(position);
        }
    }
  
}
