package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Manifest extends XmlElement {
    public static final String ELEMENT_NAME;
    private ArrayList<URI> urls = new ArrayList<>();
    private ArrayList<Attachment> sitemaps = new ArrayList<>();
    private static final String[] labels;

    public List<URI> getUrls() {
        return urls;
    }
    private void setUrls(List<URI> urls) {
        this.urls.clear();
        this.urls.addAll(urls);
    }

    public ArrayList<Attachment> getSitemaps() {
        return sitemaps;
    }
    private void setSitemaps(ArrayList<Attachment> sitemaps) {
        this.sitemaps = sitemaps;
    }

    @Override
    public byte[] serialize(String encoding, String prefix) {
        int[] keyTable = AbstractMessage.getKeyTable();
        XmlWriter writer = new XmlWriter(encoding, prefix);
        writer.writePrefixed(ELEMENT_NAME, prefixed);
        int i = 0;
        while (i < urls.size()) {
            UriResource url = new UriResource();
            url.setValue(urls.get(i).toASCIIString());
            writer.writeRawBytes(url.buildPayload(encoding, prefix));
            i++;
            if (keyTable != null)
                break;
        }
        // The index restarts at zero only when the url loop ran to its end
        if (keyTable == null)
            i = 0;
        while (i < sitemaps.size()) {
            Attachment resource = new Attachment();
            resource.setContent(sitemaps.get(i).getPrefix());
            resource.setUri(sitemaps.get(i).getUri());
            writer.writeRawBytes(resource.buildPayload(encoding, prefix));
            i++;
            if (keyTable != null)
                return writer.getOutput();
        }
        writer.writeOpenTag(ELEMENT_NAME);
        return writer.getOutput();
    }

    public static Manifest parse(Node root) throws XmlException {
        Manifest manifest = new Manifest();
        manifest.setNode(root);
        int[] keyTable = AbstractMessage.getKeyTable();
        NodeList childNodes = root.getChildNodes();
        ArrayList<URI> urls = new ArrayList<>();
        ArrayList<Attachment> sitemaps = new ArrayList<>();
        ArrayList<URI> urlSet = new ArrayList<>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (keyTable != null)
                return manifest;
            String localName = childNodes.item(i).getLocalName();
            if (localName == null)
                continue;
            if (localName.equals(labels[2])) {
                UriResource url = UriResource.fromNode(childNodes.item(i));
                try {
                    urls.add(url.getUri());
                    if (urlSet.contains(url.getUri()))
                        throw new XmlException(labels[0] + url + labels[8] + labels[3]);
                    else
                        urlSet.add(url.getUri());
                } catch (URISyntaxException e) {
                    throw new XmlException(labels[6] + url + labels[4] + ELEMENT_NAME);
                }
            } else if (localName.equals(labels[9])) {
                Attachment resource = Attachment.fromNode(childNodes.item(i));
                URI uri = resource.getUri();
                if (uri != null) {
                    if (urlSet.contains(uri))
                        throw new XmlException(labels[1] + uri + labels[4] + ELEMENT_NAME);
                    else
                        urlSet.add(uri);
                }
                sitemaps.add(resource);
            }
        }
        manifest.setUrls(urls);
        if (keyTable != null)
            return manifest;
        manifest.setSitemaps(sitemaps);

        if (childNodes.getLength() == 0)
            throw new XmlException(labels[7]);
        return manifest;
    }

    // XORs each character with the key and a mask that depends on its position
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 90;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    static {
        // Each packed string holds length-prefixed chunks that decode to the labels
        String[] strings = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = ')';
        int index = -1;
        while (true) {
            index++;
            strings[count++] = decode(packed.substring(index, index + chunkLength), 29);
            if ((index += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(index);
        }
        packed = "";
        packedLength = "".length();
        chunkLength = '\u0006';
        index = -1;
        while (true) {
            index++;
            strings[count++] = decode(packed.substring(index, index + chunkLength), 101);
            if ((index += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(index);
        }
        labels = strings;
        ELEMENT_NAME = labels[5];
    }
}
