package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class TimeStampSettings {

    public static final String ROOT_TAG;
    private static String policyElement;
    private String authorisation = null;
    private CipherSettings transform = null;
    private String timeStampHost;
    private String policy;
    private static String hostElement;
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0017';
        int pos = -1;

        decoding:
        while (true) {
            int key = 43;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            boolean lastPart = false;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 33;
                            break;
                        case 1:
                            mask = 35;
                            break;
                        case 2:
                            mask = 89;
                            break;
                        case 3:
                            mask = 89;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 125;
                            break;
                        default:
                            mask = 105;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos < dataLength) {
                    chunkLength = data.charAt(pos);
                    if (!lastPart) {
                        continue decoding;
                    }
                } else if (lastPart) {
                    strings = decoded;
                    ROOT_TAG = strings[1];
                    policyElement = strings[7];
                    hostElement = strings[5];
                    break decoding;
                } else {
                    data = "";
                    dataLength = data.length();
                    chunkLength = '\u0006';
                    pos = -1;
                }
                key = 3;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                lastPart = true;
            }
        }
    }

    public CipherSettings getTransform() {
        return transform;
    }

    public void setTransform(CipherSettings transform) {
        this.transform = transform;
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

    public byte[] serialize(String encoding) throws Exception {
        int[] flags = Settings.getFlags();
        XmlWriter w = new XmlWriter("", encoding);
        w.writeIndented(strings[3]);
        if (flags != null) {
            if (authorisation != null) {
                w.writeAttribute(strings[6], authorisation);
            }
            w.writeBlankLine(true);
            if (transform != null) {
                w.writeEscaped(transform.encrypt(encoding));
            }
            w.writePrefixed(hostElement, false);
            w.writeEscaped(timeStampHost);
            w.writeOpenTag(hostElement);
        }
        if (policy != null) {
            w.writePrefixed(policyElement, false);
            w.writeEscaped(policy);
            w.writeOpenTag(policyElement);
        }
        w.writeOpenTag(strings[1]);
        byte[] ret = w.getOutput();
        return ret;
    }

    public static TimeStampSettings fromNode(Node n) throws XmlException {
        TimeStampSettings ret = new TimeStampSettings();

        NamedNodeMap attrs = n.getAttributes();
        int[] flags = Settings.getFlags();
        Node tmp = attrs.getNamedItem(strings[2]);
        if (flags == null) {
            n = tmp;
        } else if (tmp != null) {
            String text = attrs.getNamedItem(strings[6]).getNodeValue();
            ret.setAuthorisation(text);
        }
        NodeList nsl = n.getChildNodes();
        for (int i = 0; i < nsl.getLength(); i++) {
            String tn = nsl.item(i).getLocalName();
            if (flags == null) {
                // without flags only the first child is looked at
                if (tn.equals(policyElement)) {
                    ret.setTransform(CipherSettings.parse(nsl.item(i)));
                }
                break;
            }
            if (tn == null) {
                continue;
            }
            if (tn.equals(policyElement)) {
                Node nsl2 = nsl.item(i).getChildNodes().item(0);
                String text = AbstractSerializer.getNodeText(nsl2);
                ret.setPolicy(text);
            } else if (tn.equals(hostElement)) {
                Node nsl2 = nsl.item(i).getChildNodes().item(0);
                String text = AbstractSerializer.getNodeText(nsl2);
                ret.setTimeStampHost(text);
            } else if (tn.equals(strings[0])) {
                Node node = nsl.item(i);
                CipherSettings cipherSettings = CipherSettings.parse(node);
                ret.setTransform(cipherSettings);
            }
        }
        return ret;
    }

    public TimeStampingProperties toProperties() {
        int[] flags = Settings.getFlags();
        TimeStampingProperties ret = new TimeStampingProperties();
        ret.setPolicy(policy);
        if (flags != null) {
            ret.setTimeStampHost(timeStampHost);
            if (authorisation != null) {
                boolean t = authorisation.toUpperCase().equals(strings[4]);
                ret.setAuthorisation(!(t));
                return ret;
            }
        }
        ret.setAuthorisation(true);
        return ret;
    }

    public void setAuthorisation(String authorisation) {
        this.authorisation = authorisation;
    }

    public boolean isAuthorisationEnabled() {
        int[] flags = Settings.getFlags();
        String ret = authorisation;
        if (flags == null) {
            return ret.equals(strings[8]);
        }
        if (ret == null) {
            return true;
        }
        return !(ret.toUpperCase().equals(strings[8]));
    }

}
