package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Footer2 extends XmlNodeBase {

    private ArrayList<URI> uris = new ArrayList<URI>();
    private ArrayList<BinaryData> binaries = new ArrayList<BinaryData>();

    public List<URI> getUris() {
        return uris;
    }

    private void setUris(List<URI> uris) {
        this.uris.clear();
        this.uris.addAll(uris);
    }

    public ArrayList<BinaryData> getBinaries() {
        return binaries;
    }

    private void setBinaries(ArrayList<BinaryData> binaries) {
        this.binaries = binaries;
    }

    public static final String TAG_NAME;


    public byte[] serialize(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        String[] decoded = AbstractSerializer.getStrings();
        writer.writePrefixed(TAG_NAME, valid);
        for (int i = 0; i < uris.size(); i++) {
            FileLocation uriElement = new FileLocation();
            uriElement.setHeader(uris.get(i).toASCIIString());
            writer.writeRawBytes(uriElement.transform(prefix, namespace));
            if (decoded == null)
                return writer.getOutput();
        }
        writer.writeOpenTag(TAG_NAME);
        return writer.getOutput();
    }

    public static Footer2 parse(Node item)
            throws XmlException {
        String[] decoded = AbstractSerializer.getStrings();
        Footer2 result = new Footer2();
        result.setNode(item);
        NodeList childNodes = item.getChildNodes();

        ArrayList<URI> uris = new ArrayList<URI>();
        ArrayList<BinaryData> binaries = new ArrayList<BinaryData>();
        ArrayList<URI> uniques = new ArrayList<URI>();

        for (int i = 0; i < childNodes.getLength(); i++) {
            if (decoded == null)
                return result;

            if (childNodes.item(i).getLocalName() != null
                    && childNodes.item(i).getLocalName()
                    .equals(strings[8])) {
                FileLocation fileLocation = null;
                fileLocation = FileLocation.fromNode(childNodes.item(i));
                try {
                    uris.add(fileLocation.toUri());
                    if (uniques.contains(fileLocation.toUri()))
                        throw new XmlException(strings[4]
                                + fileLocation
                                + strings[6] + strings[3]);
                    else uniques.add(fileLocation.toUri());
                } catch (URISyntaxException e) {
                    throw new XmlException(
                            strings[5] + fileLocation + strings[1]
                                    + TAG_NAME);
                }
            } else if (childNodes.item(i).getLocalName() != null
                    && childNodes.item(i).getLocalName().equals(strings[2])) {
                BinaryData newData = null;


                newData = BinaryData.fromNode(childNodes.item(i));
                URI uri = newData.getUri();
                if (uri != null)
                    if (uniques.contains(uri))
                        throw new XmlException(strings[7]
                                + uri
                                + strings[1] + TAG_NAME);
                    else uniques.add(uri);
                binaries.add(newData);
            }
        }

        result.setUris(uris);
        if (decoded == null)
            return result;
        result.setBinaries(binaries);

        if (childNodes.getLength() == 0)
            throw new XmlException(strings[9]);
        return result;
    }

    private static final String[] strings;

    // Decodes the class's string table: length-prefixed chunks, each character XOR-ed with a salt and a 7-value key.
    static {
        String[] xmlMemberStrings = new String[10];
        int xmlMemberStringIdx = 0;
        String xmlMemberStringSource = "";
        int xmlMemberStringLen = xmlMemberStringSource.length();
        char xmlMemberStringMod = '\u000b';
        int xmlMemberStringTmp = -1;
        int xmlMemberStringSalt = 15;
        boolean xmlMemberStringLast = false;
        while (true) {
            xmlMemberStringTmp++;
            String xmlMemberStringItem = xmlMemberStringSource.substring(xmlMemberStringTmp, xmlMemberStringTmp + xmlMemberStringMod);
            char[] xmlMemberStringChars = xmlMemberStringItem.toCharArray();
            int xmlMemberStringC = 0;
            do {
                int xmlMemberStringKey;
                switch (xmlMemberStringC % 7) {
                    case 0:
                        xmlMemberStringKey = 92;
                        break;
                    case 1:
                        xmlMemberStringKey = 98;
                        break;
                    case 2:
                        xmlMemberStringKey = 89;
                        break;
                    case 3:
                        xmlMemberStringKey = 72;
                        break;
                    case 4:
                        xmlMemberStringKey = 43;
                        break;
                    case 5:
                        xmlMemberStringKey = 51;
                        break;
                    default:
                        xmlMemberStringKey = 30;
                        break;
                }
                xmlMemberStringChars[xmlMemberStringC] ^= (xmlMemberStringSalt ^ xmlMemberStringKey);
                xmlMemberStringC++;
            } while (xmlMemberStringC < xmlMemberStringChars.length);
            xmlMemberStrings[xmlMemberStringIdx++] = new String(xmlMemberStringChars).intern();
            if ((xmlMemberStringTmp += xmlMemberStringMod) < xmlMemberStringLen) {
                xmlMemberStringMod = xmlMemberStringSource.charAt(xmlMemberStringTmp);
                continue;
            }
            if (xmlMemberStringLast) {
                break;
            }
            xmlMemberStringLast = true;
            xmlMemberStringSource = "";
            xmlMemberStringLen = xmlMemberStringSource.length();
            xmlMemberStringMod = '\u0003';
            xmlMemberStringTmp = -1;
            xmlMemberStringSalt = 65;
        }
        strings = xmlMemberStrings;
        TAG_NAME = strings[0];
    }
}
