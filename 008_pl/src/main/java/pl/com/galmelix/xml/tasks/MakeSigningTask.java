package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element describing a signing task: its properties, the data to sign and the attachments.
 */
public class MakeSigningTask extends XmlBase {

    static {
        String[] decoded = new String[6];
        int count = decodeStrings("", '\u000f', 76, decoded, 0);
        decodeStrings("", '\u0019', 33, decoded, count);
        strings = decoded;
        elementName = decoded[2];
    }

    private MakeSigningTaskProperties makeSigningTaskProperties = null;

    private ArrayList dataToSignList = new ArrayList();

    private Attachments attachments = null;

    public final static String elementName;

    private final static String[] strings;

    /**
     * Restores the masked strings packed into one chunk. Every part after the first
     * is preceded by a char holding its length; the first part's length is given.
     */
    private static int decodeStrings(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char partLength = firstLength;
        int pos = -1;
        do {
            pos++;
            final char c[] = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int d;
                switch (i % 7) {
                    case 0:
                        d = 84;
                        break;
                    case 1:
                        d = 98;
                        break;
                    case 2:
                        d = 96;
                        break;
                    case 3:
                        d = 106;
                        break;
                    case 4:
                        d = 36;
                        break;
                    case 5:
                        d = 22;
                        break;
                    default:
                        d = 62;
                        break;
                }
                c[i] = (char) (c[i] ^ (key ^ d));
                i++;
            } while (i < c.length);
            out[count++] = new String(c).intern();
            pos += partLength;
            if (pos < length) {
                partLength = packed.charAt(pos);
            }
        } while (pos < length);
        return count;
    }

    public ArrayList getDataToSignList() {
        return dataToSignList;
    }

    public MakeSigningTaskProperties getMakeSigningTaskProperties() {
        return makeSigningTaskProperties;
    }

    public void setMakeSigningTaskProperties(MakeSigningTaskProperties makeSigningTaskProperties) {
        this.makeSigningTaskProperties = makeSigningTaskProperties;
    }

    public DataToSign[] getDataToSigns() {
        return (DataToSign[]) dataToSignList.toArray(new DataToSign[dataToSignList.size()]);
    }

    public Attachments getAttachments() {
        return attachments;
    }

    public void setAttachments(Attachments attachments) {
        this.attachments = attachments;
    }

    public byte[] encodeXML(String blanks, String encoding) {
        XmlWriter writer = new XmlWriter(blanks, encoding);
        writer.writeValue(strings[0], dirty);

        boolean test = DataObject.getFlag() != 0;

        writer.writeRawBytes(makeSigningTaskProperties.encodeXML(blanks + "", encoding));
        DataToSign[] signs = getDataToSigns();
        for (int i = 0; i < signs.length; i++) {
            writer.writeRawBytes(signs[i].encodeXML(blanks + "", encoding));
            // with the flag set, output stops after the first entry
            if (test) {
                return writer.toByteArray();
            }
        }

        if (attachments != null) {
            writer.writeRawBytes(attachments.encodeXML(blanks + "", encoding));
        }

        writer.writeElement(strings[2]);
        return writer.toByteArray();
    }

    public static MakeSigningTask decode(Node node) throws XmlException {
        boolean test = DataObject.probeFlag() != 0;

        MakeSigningTask makeSigningTask = new MakeSigningTask();
        makeSigningTask.setNode(node);

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // children are read only while the flag is set
            if (!test) {
                break;
            }
            String childName = nodeList.item(i).getLocalName();
            if (childName == null) {
                continue;
            } else {
                childName = nodeList.item(i).getLocalName();
            }

            if (childName.equals(strings[4])) {
                MakeSigningTaskProperties properties
                        = MakeSigningTaskProperties.decode(nodeList.item(i));
                makeSigningTask.setMakeSigningTaskProperties(properties);
            } else if (childName.equals(strings[1])) {
                DataToSign dataToSign = DataToSign.decode(nodeList.item(i));
                makeSigningTask.getDataToSignList().add(dataToSign);
            } else if (childName.equals(strings[3])) {
                Attachments attachements = Attachments.decode(nodeList.item(i));
                makeSigningTask.setAttachments(attachements);
            }

        }

        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[5]);
        }

        return makeSigningTask;
    }
}
