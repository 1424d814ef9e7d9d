/*
 * Holds time-stamp server settings (host, policy, an optional authorisation string and an optional
 * Reference) and converts them to and from XML and to TimeStampingProperties. The static
 * initializer fills the string table and the element-name fields before they are used. toXml
 * writes the authorisation attribute, the embedded reference, the host and the policy in that
 * fixed order, and fromXml reads the attribute and then picks children by local name. Two methods
 * interpret the authorisation text after upper-casing it: toTimeStampingProperties and
 * isAuthorised.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class TimeStampSettings {

    public static final String rootElement;
    private static String policyElement;
    private static String hostElement;

    private String timeStampHost;
    private String policy;
    /**
     * A null value counts as authorised both in isAuthorised and in toTimeStampingProperties.
     */
    private String authorisation = null;
    /**
     * Optional; toXml embeds its XML only when it is set.
     */
    private Reference reference = null;

    /**
     * Nine entries, filled by the static initializer and then read by index throughout the class.
     */
    private static final String[] strings;

    // Unpacks the XOR-encoded string table: two packed tables, each made of length-prefixed chunks.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Same two-table walk as above: each chunk is followed by the length of the next one, and
        // the second table starts with length 6 and key 103.
        int chunkLength = 12;
        int position = -1;
        int key = 83;
        boolean lastTable = false;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastTable)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            position = -1;
            key = 103;
            lastTable = true;
        }
        strings = decoded;
        rootElement = strings[0];
        policyElement = strings[7];
        hostElement = strings[6];
    }

    /**
     * XORs each char with key ^ mask, with the mask chosen by index % 7; for example index 3 or 10
     * gives mask 14, and with key 83 the char is XORed with 93. A chunk must be non-empty because
     * the body runs before the length check.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public Reference getReference() {
        return reference;
    }

    public void setReference(Reference g) {
        reference = g;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String e) {
        policy = e;
    }

    public String getTimeStampHost() {
        return timeStampHost;
    }

    public void setTimeStampHost(String d) {
        timeStampHost = d;
    }

    /**
     * The authorisation attribute is written only when it is set. The reference's own XML bytes
     * are copied in before the host.
     */
    public byte[] toXml(String encoding) throws Exception {

        XmlWriter writer = new XmlWriter("", encoding);

        writer.writeIndented(strings[2]);

        if (authorisation != null)
            writer.writeAttribute(strings[8], authorisation);

        writer.writeBlankLine(true);

        if (reference != null)
            writer.writeBytes(reference.toXml(encoding));

        // The host element is written even when timeStampHost is unset, so set it before calling.
        writer.writePrefixed(hostElement, false);
        writer.writeEscaped(timeStampHost);
        writer.writeOpenTag(hostElement);

        // Policy is optional and is left out entirely when null.
        if (policy != null)
        {
            writer.writePrefixed(policyElement, false);
            writer.writeEscaped(policy);
            writer.writeOpenTag(policyElement);
        }

        writer.writeOpenTag(strings[0]);

        return writer.getOutput();
    }

    /**
     * Reads attributes first, so node must be an element; for other node types getAttributes
     * returns null.
     */
    public static TimeStampSettings fromXml(Node node)
            throws XmlException
    {
        TimeStampSettings result = new TimeStampSettings();

        NamedNodeMap attrMap = node.getAttributes();

        Node authorisation = attrMap.getNamedItem(strings[3]);

        if (authorisation != null)
            result.setAuthorisation(attrMap.getNamedItem(strings[8]).getNodeValue());

        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++)
        {
            // Text and comment children have a null local name and are skipped. Host and policy
            // come from the child's first child node, the child named by entry 5 is parsed by
            // Reference.fromXml, and other names are ignored.
            String elementName = list.item(i).getLocalName();

            if (elementName == null)
                continue;

            elementName = list.item(i).getLocalName();

            if (elementName.equals(policyElement))
                result.setPolicy(XmlElementBase.getNodeValueOrEmpty(list.item(i).getChildNodes().item(0)));
            else if (list.item(i).getLocalName().equals(hostElement))
                result.setTimeStampHost(XmlElementBase.getNodeValueOrEmpty(list.item(i).getChildNodes().item(0)));
            else if (list.item(i).getLocalName().equals(strings[5]))
                result.setReference(Reference.fromXml(list.item(i)));
        }

        return result;
    }

    /**
     * Policy and host are copied as is, nulls included.
     */
    public TimeStampingProperties toTimeStampingProperties()
    {
        TimeStampingProperties result = new TimeStampingProperties();

        result.setPolicy(policy);

        result.setTimeStampHost(timeStampHost);

        if (authorisation != null)
        {
            // Authorisation becomes false only when the upper-cased text equals entry 4; null or
            // any other text gives true.
            if (authorisation.toUpperCase().equals(strings[4]))
                result.setAuthorisation(false);
            else
                result.setAuthorisation(true);
        }
        else
            result.setAuthorisation(true);

        return result;
    }

    public void setAuthorisation(String authorisation)
    {
        this.authorisation = authorisation;
    }

    /**
     * True when the text is null or, once upper-cased, differs from entry 1; so any casing of that
     * entry yields false.
     */
    public boolean isAuthorised()
    {
        return authorisation == null || !(authorisation != null ? authorisation.toUpperCase() : null).equals(strings[1]);
    }
}
