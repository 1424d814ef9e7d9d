package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.DataResource;
import pl.com.galmelix.xml.elements.Details;
import pl.com.galmelix.xml.elements.SerialNumberElement;
import pl.com.galmelix.xml.elements.SubjectNameElement;
import pl.com.galmelix.xml.elements.TextResource;

public class Request extends XmlElement {
    private SubjectNameElement summary = null;
    private Details details = null;
    private SerialNumberElement status = null;
    private AttachmentElement signature = null;
    private TextResource payment = null;
    private DataResource address = null;

    public AttachmentElement getSignature() {
        return signature;
    }

    public void setSignature(AttachmentElement signature) {
        this.signature = signature;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public SerialNumberElement getStatus() {
        return status;
    }

    public void setStatus(SerialNumberElement status) {
        this.status = status;
    }

    public SubjectNameElement getSummary() {
        return summary;
    }

    public void setSummary(SubjectNameElement summary) {
        this.summary = summary;
    }

    public TextResource getPayment() {
        return payment;
    }

    public void setPayment(TextResource payment) {
        this.payment = payment;
    }

    public DataResource getAddress() {
        return address;
    }

    public void setAddress(DataResource address) {
        this.address = address;
    }

    public byte[] serialize(String prefix, String indent) {
        XmlWriter writer = new XmlWriter(prefix, indent);
        String encoding = Envelope.getEncoding();
        writer.writePrefixed(elementName, dirty);
        writer.writeRawBytes(summary.serialize(prefix + "", indent));
        writer.writeRawBytes(details.toBytes(prefix + "", indent));
        writer.writeRawBytes(status.toBytes(prefix + "", indent));
        if (encoding != null)
            if (payment != null)
                writer.writeRawBytes(payment.readBytes(prefix, indent));
        if (encoding != null)
            if (address != null)
                writer.writeRawBytes(address.readBytes(prefix, indent));
        if (signature != null) writer.writeRawBytes(signature.encode(prefix + "", indent));
        writer.writeOpenTag(elementName);
        return writer.getOutput();
    }

    public static Request parse(Node node) throws XmlException {
        String encoding = Envelope.getEncoding();
        try {
            Request request = new Request();
            request.setNode(node);
            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                String local = nodes.item(i).getLocalName();
                // Without an encoding only the first child node is examined.
                if (encoding == null) {
                    if (local.equals(s[6])) {
                        final AttachmentElement signature = AttachmentElement.fromNode(nodes.item(i));
                        request.setSignature(signature);
                    }
                    break;
                }
                if (local == null) {
                    continue;
                }
                if (local.equals(s[6])) {
                    SubjectNameElement summary = SubjectNameElement.parse(nodes.item(i));
                    request.setSummary(summary);
                } else if (local.equals(s[0])) {
                    Details details = Details.parse(nodes.item(i));
                    request.setDetails(details);
                } else if (local.equals(s[5])) {
                    final SerialNumberElement status = SerialNumberElement.parse(nodes.item(i));
                    request.setStatus(status);
                } else if (local.equals(s[7])) {
                    final TextResource payment = TextResource.fromNode(nodes.item(i));
                    request.setPayment(payment);
                } else if (local.equals(s[3])) {
                    final DataResource address = DataResource.fromNode(nodes.item(i));
                    request.setAddress(address);
                } else if (local.equals(s[8])) {
                    final AttachmentElement signature = AttachmentElement.fromNode(nodes.item(i));
                    request.setSignature(signature);
                }
            }
            return request;
        } catch (Exception e) {
            throw new XmlException(s[4] + elementName + s[2]);
        }
    }

    private static final String[] s;

    // Decodes the string table, which is stored in two parts with different keys.
    static {
        final String[] destination = new String[9];
        int count = 0;
        String data = "";
        int len = "".length();
        char n = '\u0006';
        int pos = -1;
        int key = 103;
        boolean secondPart = false;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + n).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            destination[count++] = new String(chars).intern();
            if ((pos += n) < len) {
                n = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            len = "".length();
            n = '\t';
            pos = -1;
            key = 83;
            secondPart = true;
        }
        s = destination;
    }

    public static String elementName = s[1];
}
