package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.Asn1Integer;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.Asn1IssuerName;
import pl.com.galmelix.xml.elements2.Asn1SubjectName;
import pl.com.galmelix.xml.elements2.NamedElement;
import pl.com.galmelix.xml.elements2.ReferenceElement;
import pl.com.galmelix.xml.elements2.StringTable;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class CompositeElement extends XmlNodeBase {
    public static String text;
    private Asn1SubjectName data = null;
    private Asn1IssuerName layout = null;
    private Asn1Integer font = null;
    private EmbeddedFile style = null;
    public EmbeddedFile getStyle () { return style; }
    public void setStyle (EmbeddedFile newEl) { style = newEl; }
    public Asn1IssuerName getLayout () { return layout; }
    public void setLayout (Asn1IssuerName newEl) { layout = newEl; }
    public Asn1Integer getFont () { return font; }
    public void setFont (Asn1Integer newEl) { font = newEl; }
    public Asn1SubjectName getData () { return data; }
    public void setData (Asn1SubjectName newEl) { data = newEl; }
    private NamedElement extra = null;
    public NamedElement getExtra () { return extra; }
    public void setExtra (NamedElement newEl) { extra = newEl; }
    private ReferenceElement more = null;
    public ReferenceElement getMore () { return more; }
    public void setMore (ReferenceElement newEl) { more = newEl; }

    public byte[] serialize(String namespace, String serializerVersion) {
        // without a token table the optional extra and more parts are skipped
        String[] tokens = StringTable.getTable();
        XmlWriter sw = new XmlWriter(namespace, serializerVersion);

        sw.writePrefixed(text, valid);
        sw.writeRawBytes(data.serialize(namespace + "", serializerVersion));
        sw.writeRawBytes(layout.serialize(namespace + "", serializerVersion));
        sw.writeRawBytes(font.serialize(namespace + "", serializerVersion));

        if (tokens != null && extra != null) {
            sw.writeRawBytes(this.extra.loadBytes(namespace, serializerVersion));
        }

        if (tokens != null && more != null) {
            sw.writeRawBytes(this.more.loadBytes(namespace, serializerVersion));
        }

        if (style != null) {
            sw.writeRawBytes(style.writeTo(namespace + "", serializerVersion));
        }

        sw.writeOpenTag(text);
        return sw.getOutput();
    }

    public static CompositeElement parse(Node node) throws XmlException {
        String[] tokens = StringTable.getTable();
        try {
            CompositeElement ep = new CompositeElement();
            ep.setNode(node);

            NodeList children = node.getChildNodes();
            int i = 0;
            do {
                if (i >= children.getLength()) {
                    return ep;
                }
                String localName = children.item(i).getLocalName();
                if (tokens == null) {
                    // without a token table only the first child is read
                    if (localName.equals(strings[4])) {
                        ep.setStyle(EmbeddedFile.fromNode(children.item(i)));
                    }
                } else if (localName != null) {
                    if (localName.equals(strings[4])) {
                        Asn1SubjectName asn1EmbeddedEnoughData = Asn1SubjectName.parse(children.item(i));
                        ep.setData(asn1EmbeddedEnoughData);
                    } else if (localName.equals(strings[7])) {
                        Asn1IssuerName asn1EmbeddedNotSoMuchData = Asn1IssuerName.parse(children.item(i));
                        ep.setLayout(asn1EmbeddedNotSoMuchData);
                    } else if (localName.equals(strings[2])) {
                        Asn1Integer formatVersion = Asn1Integer.parse(children.item(i));
                        ep.setFont(formatVersion);
                    } else if (localName.equals(strings[6])) {
                        NamedElement partB = NamedElement.parseNamed(children.item(i));
                        ep.setExtra(partB);
                    } else if (localName.equals(strings[5])) {
                        ReferenceElement partB = ReferenceElement.parseReference(children.item(i));
                        ep.setMore(partB);
                    } else if (localName.equals(strings[3])) {
                        EmbeddedFile efWrapper = EmbeddedFile.fromNode(children.item(i));
                        ep.setStyle(efWrapper);
                    }
                }
                i++;
            } while (tokens != null);

            return ep;
        } catch (Exception ex) {
            throw new XmlException(strings[8] + text + strings[1]);
        }
    }

    private static final String[] strings;

    // decodes the class's string table, which is kept in two parts with their own keys
    static {
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0017';
        int offset = -1;
        int key = 19;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0006';
            offset = -1;
            key = 87;
            secondPart = true;
        }
        strings = decoded;
        text = CompositeElement.strings[0];
    }
}
