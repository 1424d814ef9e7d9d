/*
 * Reads a DOM element into a header object and writes it back out as bytes. parse() walks the
 * element's children and matches each local name against entries of the keys table, filling the
 * certificate, signature and trailer slots. encode() writes the prefixed element name, then the
 * bytes of each child in a fixed order, then the tag named by name. Both methods check
 * RegistryElement.getRegistry() for null, which decides whether the signature is written and
 * whether an empty element is rejected.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Header extends NodeBase {

    public static final String name;

    private Certificate certificate = null;

    private Footer3 signature = null;

    private AzList trailer = null;

    /**
     * Filled once by the static block: entries 0, 5 and 3 are the child names parse looks for, 1
     * opens the element in encode, 2 is the error message for an empty element, and 4 becomes
     * name.
     */
    private static final String[] keys;

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    public Footer3 getSignature() {
        return signature;
    }

    public void setSignature(Footer3 signature) {
        this.signature = signature;
    }

    public AzList getTrailer() {
        return trailer;
    }

    public void setTrailer(AzList trailer) {
        this.trailer = trailer;
    }


    /**
     * The table holds length-prefixed chunks: pos starts at -1 and is pre-incremented, so the
     * first chunk of 10 ('\n') covers 0 to 9, pos lands on 10, where the next length is read, and
     * the next chunk starts at 11.
     */
    static
    {
        // Decodes the string table; every chunk after the first is preceded by its length.
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunk = '\n';
        int pos = -1;
        while (true)
        {
            pos++;
            decoded[count++] = new String(decode(data.substring(pos, pos + chunk), 29)).intern();
            pos += chunk;
            if (pos >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }

        // The second segment starts again with its own first length (16) and key (80), and appends
        // its entries after those from the first segment.
        data = "";
        length = data.length();
        chunk = '\u0010';
        pos = -1;
        while (true)
        {
            pos++;
            decoded[count++] = new String(decode(data.substring(pos, pos + chunk), 80)).intern();
            pos += chunk;
            if (pos >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }

        keys = decoded;
        name = keys[4];
    }

    public byte[] encode(String prefix, String contd, String enc)
      {

    NodeBase[] registry = RegistryElement.getRegistry();
    XmlWriter writer = new XmlWriter(contd, enc);

    writer.writePrefixed(new StringBuilder(String.valueOf(prefix)).append(keys[1]).toString(), valid);
    // The certificate is encoded without a null check, so it must be set before encode is called.
    writer.writeRawBytes(certificate.encode(prefix, new StringBuilder(String.valueOf(contd)).toString() , enc));
    if (registry != null) {
    // The signature is written only when both the registry and the signature are non-null.
    if (signature!= null)
      writer.writeRawBytes(signature.encode(prefix, new StringBuilder(String.valueOf(contd)).toString() , enc));
    }
    if (trailer != null)
      writer.writeRawBytes(trailer.serialize(prefix , new StringBuilder(String.valueOf(contd)).toString() , enc));
    // This tag comes after all child bytes, so the children end up nested inside the element.
    writer.writeOpenTag(new StringBuilder(String.valueOf(prefix)).append(name).toString());
    return writer.getOutput();
    }

    public static Header parse(Node node, int curPos) throws XmlEngineException {
    Header header = new Header();
    header.setNode(node);
    NodeBase[] registry = RegistryElement.getRegistry();
    header.setIndex(curPos);

    NodeList nodes = node.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
    // DOM returns a null local name for text and comment nodes, so whitespace between elements is
    // skipped here.
    if (nodes.item(i).getLocalName() == null) {
      continue;
    }

    // The three checks are separate ifs, so a repeated child element overwrites the earlier value
    // and the last one wins.
    if (nodes.item(i).getLocalName().equals(keys[0]))
    {
      header.setCertificate(Certificate.parse(nodes.item(i), curPos));
    }

    if (nodes.item(i).getLocalName().equals(keys[5]))
    {
      header.setSignature(Footer3.parse(nodes.item(i), curPos));
    }

    if (nodes.item(i).getLocalName().equals(keys[3]))
    {
      header.setTrailer(AzList.parse(nodes.item(i), curPos));
    }
    }

    // getLength counts every child, whitespace text included, so this only rejects an element that
    // has no children at all.
    if (registry != null && nodes.getLength() == 0) {
      throw new XmlEngineException(keys[2]);
    }

    return header;

    }

	/**
	 * Each char is XORed with key ^ mask(i), which makes the operation its own inverse. For
	 * example, at index 8 the mask is 0x5a (8 % 7 = 1), and with key 29 (0x1d) the char is XORed
	 * with 0x47.
	 */
	private static char[] decode(String text, int key) {
		char[] chars = text.toCharArray();

		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			i++;
		} while (i < chars.length);
		return chars;
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0: return 0x29;
			case 1: return 0x5a;
			case 2: return 0x53;
			case 3: return 0x70;
			case 4: return 0x17;
			case 5: return 0x1d;
			default: return 0x7b;
		}
	}

}
