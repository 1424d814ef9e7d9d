package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Manifest2
    extends XmlNodeBase
{
    private SignatureDocument header;
    private ArrayList items;
    private Footer2 footer;
    private UriMap trailer;
    public static final String elementName;
    private static final String[] constants;
    static {
        // Decodes two packed string tables: chunks of the packed text, each XOR-ed with a rotating key.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000b';
        int offset = -1;
        int key = 85;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            offset = -1;
            key = 16;
            secondPart = true;
        }
        constants = decoded;
        elementName = Manifest2.constants[4];
    }
    
    public Manifest2() {
        this.header = null;
        this.items = new ArrayList();
        this.footer = null;
        this.trailer = null;
    }
    
    public ArrayList getItems() {
        return this.items;
    }
    
    public SignatureDocument getHeader() {
        return this.header;
    }
    
    public void setHeader(final SignatureDocument header) {
        this.header = header;
    }
    
    public Section[] getItemArray() {
        return (Section[])this.items.toArray(new Section[this.items.size()]);
    }
    
    public Footer2 getFooter() {
        return this.footer;
    }
    
    public void setFooter(final Footer2 footer) {
        this.footer = footer;
    }
    
    public UriMap getTrailer() {
        return this.trailer;
    }
    
    public void setTrailer(final UriMap trailer) {
        this.trailer = trailer;
    }
    
    public byte[] serialize(final String prefix, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        final String[] decodedStrings = AbstractEnvelope.getDecodedStrings();
        xmlWriter.writePrefixed(Manifest2.constants[1], this.valid);
        xmlWriter.writeRawBytes(this.header.serialize(prefix + "", encoding));
        final Section[] itemArray = this.getItemArray();
        for (int i = 0; i < itemArray.length; i++) {
            xmlWriter.writeRawBytes(itemArray[i].sign(prefix + "", encoding));
            if (decodedStrings == null) {
                break;
            }
        }
        if (decodedStrings != null && this.trailer != null) {
            xmlWriter.writeRawBytes(this.trailer.toBytes(prefix + "", encoding));
        }
        if (this.footer != null) {
            xmlWriter.writeRawBytes(this.footer.serialize(prefix + "", encoding));
        }
        xmlWriter.writeOpenTag(Manifest2.constants[4]);
        return xmlWriter.getOutput();
    }
    
    public static Manifest2 parseNode(final Node node) throws XmlException {
        final Manifest2 manifest2 = new Manifest2();
        final String[] decodedStrings = AbstractEnvelope.getDecodedStrings();
        manifest2.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        if (decodedStrings != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                final String localName = childNodes.item(i).getLocalName();
                if (localName == null) {
                    continue;
                }
                if (localName.equals(Manifest2.constants[2])) {
                    manifest2.setHeader(SignatureDocument.parse(childNodes.item(i)));
                }
                else if (localName.equals(Manifest2.constants[6])) {
                    manifest2.items.add(Section.parse(childNodes.item(i)));
                }
                else if (localName.equals(Manifest2.constants[5])) {
                    manifest2.setTrailer(UriMap.fromXml(childNodes.item(i)));
                }
                else if (localName.equals(Manifest2.constants[0])) {
                    manifest2.setFooter(Footer2.parse(childNodes.item(i)));
                }
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(Manifest2.constants[3]);
        }
        return manifest2;
    }
}
