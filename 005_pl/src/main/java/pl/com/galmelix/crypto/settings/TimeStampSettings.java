/*
 * Holds time-stamping options, namely a policy, a host, optional credentials and an authorisation
 * mode. It reads them from a DOM element's attributes and children, writes them back as XML bytes,
 * and converts them into a TimeStampingProperties object. fromXml reads the mode from an
 * attribute, then matches children by local name. toXml writes the mode attribute, credentials,
 * host and policy in that order. getProperties combines these fields with basic-auth values taken
 * from Strings, and all names come from an eight-entry table filled by the static initializer.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.common.config.Strings;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class TimeStampSettings {

    public final static String rootElementName;
    /**
     * Assigned once, in the static initializer, from lookup-table entries 5 and 4.
     */
    private static String policyElementName;
    private static String timeStampHostElementName;

    private String policy, timeStampHost;
    private Credentials credentials = null;
    private String authorisationMode = null;

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getTimeStampHost() {
        return timeStampHost;
    }

    public void setTimeStampHost(String timeStampHost) {
        this.timeStampHost = timeStampHost;
    }

    /**
     * The host element is written even when timeStampHost is null, whereas policy is skipped when
     * null; credentials, when present, are written through their own toXml using the same newLine.
     */
    public byte[] toXml(String newLine) throws Exception {
        boolean b = true;
        b = b && Settings.getNodeBases() != null;
        XmlWriter w = new XmlWriter("", newLine);

        w.writeIndented(lookupTable[0]);
        if (b) {
            if (authorisationMode != null)
                w.writeAttribute(lookupTable[7], authorisationMode);
            w.writeEmptyLine(true);

            if (credentials != null)
                w.writeEscaped(credentials.toXml(newLine));
            w.writeIndentedLine(timeStampHostElementName, false);
            w.writeEscaped(timeStampHost);
            w.writeTagStart(timeStampHostElementName);
        }
        if (this.policy != null) {
            w.writeIndentedLine(policyElementName, false);
            w.writeEscaped(policy);
            w.writeTagStart(policyElementName);
        }
        w.writeTagStart(lookupTable[2]);

        return w.toByteArray();
    }

    /**
     * Fields with no matching child stay null, so a missing host or policy reaches getProperties
     * as null.
     */
    public static TimeStampSettings fromXml(final Node parent) throws XmlException {

        boolean b = true;
        b = b && Settings.getNodeBases() != null;

        TimeStampSettings s = new TimeStampSettings();

        NamedNodeMap attributes = parent.getAttributes();
        Node roleAttribute = attributes.getNamedItem(lookupTable[3]);
        Node n = roleAttribute;
        if (b) {
            if (roleAttribute != null)
                s.setAuthorisationMode(attributes.getNamedItem(lookupTable[7]).getNodeValue());
            n = parent;
        }

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String nodeName = nl.item(i).getLocalName();
            // text and comment nodes have no local name
            if (b && nodeName == null)
                continue;
            // Each child is tested against the policy name, then the host name, then the
            // credentials name; a match sets that field and moves on, and later duplicates
            // overwrite earlier ones.
            boolean matches = nodeName.equals(policyElementName);
            if (b) {
                if (matches) {
                    Node policyNode = nl.item(i).getChildNodes().item(0);
                    s.setPolicy(BaseEngine.getNodeText(policyNode));
                    continue;
                }
                matches = nl.item(i).getLocalName().equals(timeStampHostElementName);
                if (matches) {
                    Node host = nl.item(i).getChildNodes().item(0);
                    s.setTimeStampHost(BaseEngine.getNodeText(host));
                    continue;
                }
                matches = nl.item(i).getLocalName().equals(lookupTable[1]);
            }
            if (matches)
                s.setCredentials(Credentials.fromNode(nl.item(i)));
            if (!b)
                break;
        }

        return s;

    }

    /**
     * Basic-auth username and password are copied only when Strings supplies both; if either is
     * null, neither is set.
     */
    public TimeStampingProperties getProperties() {

        TimeStampingProperties properties = new TimeStampingProperties();

        boolean b = true;
        b = b && Settings.getNodeBases() != null;

        properties.setPolicy(policy);
        properties.setTimeStampHost(timeStampHost);
        if (b) {

            properties.setAuthorisation(this.isAuthorisationRequired());
            if (Strings.getBasicAuthUsername() != null && Strings.getBasicAuthPassword() != null) {
                properties.setBasicAuthUsername(Strings.getBasicAuthUsername());
                properties.setBasicAuthPassword(Strings.getBasicAuthPassword());
            }
        }

        return properties;
    }

    public void setAuthorisationMode(final String authorisationMode) {
        this.authorisationMode = authorisationMode;
    }

    /**
     * A null mode requires authorisation; otherwise it is required unless the mode equals
     * lookupTable[6] ignoring case, so that value in any letter case gives false and any other
     * text gives true.
     */
    public boolean isAuthorisationRequired() {
        boolean b = true;
        b = b && Settings.getNodeBases() != null;
        if (b) {
            if (authorisationMode == null)
                return true;
            return !authorisationMode.equalsIgnoreCase(lookupTable[6]);
        }
        return authorisationMode.equalsIgnoreCase(lookupTable[6]);
    }

    private final static String[] lookupTable;

    static {

        // Entry 1 is the credentials element, 4 and 5 are the host and policy names, 6 is the mode
        // for which isAuthorisationRequired returns false, and 7 is the mode attribute name.
        lookupTable = new String[8];

        // Not reset between blocks, so the second block's entries follow the first's, and together
        // they must total eight.
        int lookupTableInpIdx = 0;
        // two encoded blocks, each with its own first entry length and mask
        String[] encodedBlocks = { "", "" };
        int[] firstLengths = { 12, 5 };
        // Combined with the cycling key for each char; for example, position 0 gets 47 ^ 120 = 87
        // in block 0 and 74 ^ 120 = 50 in block 1.
        int[] masks = { 47, 74 };
        for (int block = 0; block < encodedBlocks.length; block++) {
            String encodedData = encodedBlocks[block];
            int len = encodedData.length();
            int shift = firstLengths[block];
            int prev = 0;
            while (true) {
                char[] c = encodedData.substring(prev, prev + shift).toCharArray();
                int i = 0;
                do {
                    int key;
                    switch (i % 7) {
                        case 0:
                            key = 120;
                            break;
                        case 1:
                            key = 66;
                            break;
                        case 2:
                            key = 51;
                            break;
                        case 3:
                            key = 94;
                            break;
                        case 4:
                            key = 12;
                            break;
                        case 5:
                            key = 92;
                            break;
                        default:
                            key = 119;
                    }
                    c[i] ^= masks[block] ^ key;
                    i++;
                } while (i < c.length);
                lookupTable[lookupTableInpIdx++] = new String(c).intern();
                prev += shift;
                // Ends the block when the offset reaches its end; otherwise it reads the next
                // entry's length char and steps past it.
                if (prev >= len)
                    break;
                shift = encodedData.charAt(prev);
                prev++;
            }
        }
        rootElementName = lookupTable[2];
        policyElementName = lookupTable[5];
        timeStampHostElementName = lookupTable[4];

    }

}
