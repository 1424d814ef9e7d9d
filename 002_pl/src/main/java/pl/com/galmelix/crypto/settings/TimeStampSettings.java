/*
 * Holds time-stamping configuration (policy, time-stamp host, an authorisation value and an
 * optional TimeStampSource), writes it as XML, reads it back from a DOM node and turns it into
 * TimeStampingProperties. Tag names come from a string table decoded once in the static block, and
 * the host is carried in the element named by AUTHORISATION_TAG. serialize, parse and
 * isAuthorisationRequired branch on Settings.getStateFlag(), and toProperties on
 * Settings.getActiveFlag(). With a zero state flag, serialize writes every part and parse scans
 * all children; a nonzero flag cuts serialize down to the policy and makes parse stop after one
 * child.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.config.Options;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class TimeStampSettings {
    //time stamp settings
    public static final String NAME;
    /**
     * Static but not final; both are assigned only in the static block and shared by serialize and
     * parse.
     */
    private static String POLICY_TAG;
    private static String AUTHORISATION_TAG;

    private TimeStampSource source;
    public TimeStampSource getSource() {return source;}
    public void setSource(TimeStampSource source) {this.source = source;}
    private String policy;
    public String getPolicy() {return policy;}
    public void setPolicy(String policy) {this.policy = policy;}
    private String timeStampHost;
    public String getTimeStampHost() {return timeStampHost;}
    private static final String[] strings;
    public void setTimeStampHost(String timeStampHost) {this.timeStampHost = timeStampHost;}
    /**
     * Raw attribute text; isAuthorisationRequired interprets it, and a null value means required
     * when the state flag is zero.
     */
    private String authorisation;

    static {
        // decodes the string table
        String[] stringsInternal = new String[8];
        // Decodes eight entries in two passes. Each chunk's length comes from the character
        // following the previous chunk, the first from c. Each character is XORed with key ^ mask,
        // with mask cycling over its position in the chunk with period 7. The second pass swaps in
        // its own source, first length and key before the loop ends.
        int stringsCount = 0;
        String encoded = "";
        int l = encoded.length();
        char c = '\f';
        int i = -1;
        int key = 103;
        boolean secondPart = false;
        while (true) {
            char[] chars = encoded.substring(++i, i + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 33;
                    break;

                case 1:
                    mask = 127;
                    break;

                case 2:
                    mask = 4;
                    break;

                case 3:
                    mask = 98;
                    break;

                case 4:
                    mask = 33;
                    break;

                case 5:
                    mask = 88;
                    break;

                default:
                    mask = 104;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            stringsInternal[stringsCount++] = (new String(chars)).intern();
            if ((i += c) < l) {
                c = encoded.charAt(i);
                continue;
            }
            if (secondPart)
                break;
            encoded = "";
            l = encoded.length();
            c = '\005';
            i = -1;
            key = 15;
            secondPart = true;
        }
        strings = stringsInternal;
        // The fixed indexes tie each name to the table order, so reordering entries changes which
        // tags are written and matched.
        NAME = strings[7];
        POLICY_TAG = strings[4];
        AUTHORISATION_TAG = strings[3];
    }

    public TimeStampSettings() {
        authorisation = null;
        source = null;
    }

    /**
     * Writes the strings[0] opening. With a zero state flag it then writes the strings[1]
     * authorisation attribute when set, a blank line, the source's own serialized bytes if
     * present, and the host element. The policy element follows whenever policy is non-null, and
     * the NAME tag ends the output.
     */
    public byte[] serialize(String indent) throws Exception {

        int i = Settings.getStateFlag();
        XmlWriter xmlWriter = new XmlWriter("", indent);
        xmlWriter.writeIndented(strings[0]);

        if (i == 0) {
            if (authorisation != null) {
                xmlWriter.writeAttribute(strings[1], authorisation);
            }
            xmlWriter.writeBlankLine(true);
        }
        //now, we write source, timeStampHost and policy
        if (i == 0) {
            if (source != null) {
                xmlWriter.writeRawBytes(source.serialize(indent));
            }
            xmlWriter.writeText(AUTHORISATION_TAG, false);
            xmlWriter.writeEscaped(timeStampHost);
            xmlWriter.writeOpenTag(AUTHORISATION_TAG);
        }
        if (policy != null) {
            xmlWriter.writeText(POLICY_TAG, false);
            xmlWriter.writeEscaped(policy);
            xmlWriter.writeOpenTag(POLICY_TAG);
        }
        xmlWriter.writeOpenTag(strings[7]);

        return xmlWriter.getOutput();
    }

    /**
     * With a zero state flag, reads authorisation from the attributes, then walks every child of
     * node. POLICY_TAG fills policy, AUTHORISATION_TAG fills the host, and strings[2] passes the
     * child to TimeStampSource.parse. Text comes from each element's first child node; a later
     * duplicate overwrites an earlier one and unmatched children are ignored.
     */
    public static TimeStampSettings parse(Node node) throws XmlException {

        TimeStampSettings ts = new TimeStampSettings();
        int i = Settings.getStateFlag();
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(strings[5]);
        Node cn = n;
        if (i == 0) {
            if (cn != null) {
                // Presence is checked on the strings[5] attribute, but the value is read from
                // strings[1], the attribute that serialize writes.
                ts.setAuthorisation(attributes.getNamedItem(strings[1]).getNodeValue());
            }
            // With a nonzero flag, cn stays the strings[5] attribute node and the loop runs over
            // that node's children instead.
            cn = node;
        }
        NodeList nl = cn.getChildNodes();
        for(int k = 0; k < nl.getLength(); k++) {
            String name = nl.item(k).getLocalName();
            // With a zero flag, children without a local name, such as whitespace text between
            // elements, are skipped.
            if(i != 0 || name != null) {
                if (i == 0)
                    name = nl.item(k).getLocalName();
                boolean test = name.equals(POLICY_TAG);
                if(i == 0 && test){
                    Node tn = nl.item(k).getChildNodes().item(0);
                    ts.setPolicy(AbstractSignatureElement.getTextValue(tn));
                } else {
                    if (i == 0)
                        test = nl.item(k).getLocalName().equals(AUTHORISATION_TAG);
                    if(i == 0 && test){
                        Node tn = nl.item(k).getChildNodes().item(0);
                        ts.setTimeStampHost(AbstractSignatureElement.getTextValue(tn));
                    } else {
                        if (i == 0)
                            test = nl.item(k).getLocalName().equals(strings[2]);
                        if(test)
                        {
                            ts.setSource(TimeStampSource.parse(nl.item(k)));
                        }
                    }
                }
            }
            if(i != 0)
                break;
        }

        return ts;
    }

    /**
     * Copies policy and host unconditionally. Only with a nonzero active flag does it also set the
     * authorisation requirement and the basic-auth credentials, and credentials are copied only
     * when Options supplies both a label and a token; if either is null, neither is set.
     */
    public TimeStampingProperties toProperties() {
        TimeStampingProperties timeStampProps = new TimeStampingProperties();
        int i = Settings.getActiveFlag();

        timeStampProps.setPolicy(policy);
        timeStampProps.setTimeStampHost(timeStampHost);
        if(i != 0) {
            timeStampProps.setAuthorisation(isAuthorisationRequired());
            if (Options.getLabel() != null && Options.getToken() != null) {
                timeStampProps.setBasicAuthUsername(Options.getLabel());
                timeStampProps.setBasicAuthPassword(Options.getToken());
            }
        }
        return timeStampProps;
    }

    public void setAuthorisation(String authorisation) {this.authorisation = authorisation;}

    /**
     * With a zero state flag: null gives true, a value equal to strings[6] ignoring case gives
     * false, and any other value gives true; a value differing from strings[6] only in letter case
     * also gives false. With a nonzero flag the equalsIgnoreCase result is returned as is.
     */
    public boolean isAuthorisationRequired() {
        int i = Settings.getStateFlag();
        String value = authorisation;
        if (i == 0) {
            if (value == null)
                return true;
            value = authorisation;
        }
        boolean b = value.equalsIgnoreCase(strings[6]);
        if (i == 0) {
            if (b)
                return false;
            b = true;
        }
        return b;
    }
}
