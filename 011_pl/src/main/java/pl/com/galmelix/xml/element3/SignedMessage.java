package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.AbstractEnvelope;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.Payload;
import pl.com.galmelix.xml.element.UriResource;

public class SignedMessage extends AbstractEnvelope {
	public static final String tagName;
	private Payload payload = null;
	private static final String[] strings;

	public Payload getPayload() {
		return payload;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

    public byte[] sign(String nsPrefix, String charsetName) {
        boolean debug = TextElement.isNotSuppressed();
    	XmlWriter writer = new XmlWriter(nsPrefix, charsetName);
    	if(debug)
		{
			writer.writePrefixed(strings[3], valid);
			if(getEncryptedData() != null) {
				writer.writeRawBytes(getEncryptedData().encrypt(nsPrefix + "", charsetName));
				if(!debug)
					XmlNodeBase.setRegistry(new XmlNodeBase[5]);
			} else
				writer.writeRawBytes(getKeyInfo().getBytes(nsPrefix + "", charsetName));
		} else
			writer.writeRawBytes(getKeyInfo().getBytes(nsPrefix + "", charsetName));
		writer.writeRawBytes(payload.encode(nsPrefix + "", charsetName));
    	writer.writeOpenTag(strings[5]);
    	return writer.getOutput();
    }

    public static SignedMessage parse(Node node) throws XmlException {
        boolean debug1 = TextElement.isSuppressed();
    	SignedMessage message1 = new SignedMessage();
    	message1.setNode(node);
    	NodeList content = node.getChildNodes();
		for (int i = 0; i < content.getLength(); i++) {
			if(debug1)
				break;
			if(content.item(i).getLocalName() != null) {
                String lName = content.item(i).getLocalName();
                if(lName.equals(strings[0])) {
                    UriResource resource = UriResource.fromNode(content.item(i));
                    message1.setKeyInfo(resource);
				} else
				if(content.item(i).getLocalName().equals(strings[2]))
				{
					EncodedDataElement encodedDataElement = EncodedDataElement.fromNode(content.item(i));
					message1.setEncryptedData(encodedDataElement);
				} else
				if(content.item(i).getLocalName().equals(strings[1])) {
                    Payload encodedPayload = Payload.parse(content.item(i));
                    message1.setPayload(encodedPayload);
				}
			}
		} if(content.getLength() == 0)
            throw new XmlException(strings[4]);
		return message1;
	}

	// decodes the string table from two packed strings
	static {
		String[] as = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = '\u0003';
        int pos = -1;
        int seed = 67;
        boolean lastPacked = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                n++;
            } while (n < chars.length);
            as[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPacked)
                break;
            packed = "";
            packedLength = packed.length();
            partLength = '-';
            pos = -1;
            seed = 104;
            lastPacked = true;
        }
        strings = as;
        tagName = strings[5];
	}
}
