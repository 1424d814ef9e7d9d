/*
 * Models one URL entry: a location URI plus up to four optional child parts, namely last-modified,
 * a Record, an Encoding and a DigestMethod. parse reads the location attribute, drops a marker
 * substring from it, and builds the URI, falling back to a more lenient constructor before
 * failing. It then parses known children by local name. serialize writes the tag, the location
 * attribute and each present child, then the closing name. Three of the four children are written
 * only while BaseElement's string cache is non-null. A static initializer fills the ten-entry
 * string table at class load.
 */
package pl.com.galmelix.xml.model3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class UrlElement extends NodeHolder {
    /**
     * Holds entry 2 of the table, the same entry serialize uses as the closing suffix.
     */
    public static final String defaultValue;

    // decodes the packed string table: length-prefixed chunks, each XOR-ed with a per-part key
    static {
        String[] deobfuscated = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first part starts with a chunk length of 16 and a key of 33.
        int chunkLength = 16;
        int idx = -1;
        int kSeed = 33;
        boolean lastPart = false;
        while (true) {
            idx++;
            char[] chars = packed.substring(idx, idx + chunkLength).toCharArray();
            int position = 0;
            do {
                char cri = chars[position];
                // The mask by position % 7 is 0 → 126, 1 → 123, 2 → 96, 3 → 36, 4 → 12, 5 → 46, 6
                // → 15. Position 9 thus uses 96 ^ 33 in the first part.
                chars[position] = (char) (cri ^ kSeed ^ (position % 7 != 0 ? position % 7 != 1 ? position % 7 != 2 ? position % 7 != 3 ? position % 7 != 4 ? position % 7 != 5 ? (char) 15 : (char) 46 : (char) 12 : (char) 36 : (char) 96 : (char) 123 : (char) 126));
                position++;
            } while (position < chars.length);
            deobfuscated[count++] = new String(chars).intern();
            idx += chunkLength;
            // The char after each chunk gives the next chunk's length.
            if (idx < packedLength) {
                chunkLength = packed.charAt(idx);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second part switches to length 15 and key 30, and ends the loop once exhausted.
            packed = "";
            packedLength = packed.length();
            chunkLength = 15;
            idx = -1;
            kSeed = 30;
            lastPart = true;
        }
        strings = deobfuscated;
        defaultValue = UrlElement.strings[2];
    }

    private LastModified lastModified = null;
    private Record images = null;
    private Encoding videos = null;
    private DigestMethod news = null;
    /**
     * Stays null when parse finds no location attribute.
     */
    private URI location = null;

    public LastModified getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(LastModified lastModified) {
        this.lastModified = lastModified;
    }

    public DigestMethod getNews() {
        return this.news;
    }

    public void setNews(DigestMethod news) {
        this.news = news;
    }

    public Encoding getVideos() {
        return this.videos;
    }

    public void setVideos(Encoding videos) {
        this.videos = videos;
    }

    public AbstractRecord getImages() {
        return this.images;
    }

    public void setImages(Record images) {
        this.images = images;
    }

    public URI getLocation() {
        return this.location;
    }

    public void setLocation(URI location) {
        this.location = location;
    }

    private static final String[] strings;

    /**
     * location must be non-null here. toASCIIString gives its escaped, ASCII-only form for the
     * attribute.
     */
    public byte[] serialize(String tag, String indent, String encoding) {
        // Only compared to null. Its contents are never read.
        final String[] deobs = BaseElement.getStringCache();
        XmlWriter w = new XmlWriter(indent, encoding);
        w.writeIndented(tag + strings[3]);
        w.writeAttribute(strings[8], location.toASCIIString().replace("", strings[5]));
        w.writeBlankLine(modified);
        // Last-modified, images and videos are written only while the shared cache is set. news is
        // written whatever the cache holds.
        if(deobs != null) {
            if (lastModified != null) {
                w.writeRawBytes(lastModified.serialize(tag, indent + "", encoding));
            }
        }
        if(deobs != null) {
            if (images != null) {
                w.writeRawBytes(images.serialize(tag, indent + "", encoding));
            }
        }
        if (deobs != null) {
            if (videos != null) {
                w.writeRawBytes(videos.serialize(tag, indent + "", encoding));
            }
        }
        if (news != null) {
            w.writeRawBytes(news.serialize(tag, indent + "", encoding));
        }
        // Closes with the same table entry that defaultValue exposes.
        w.writeOpenTag(tag + strings[2]);
        return w.getOutput();
    }

//end serialize()

    public static UrlElement parse(Node element, int index) throws XmlException {
        UrlElement el = new UrlElement();
        el.setNode(element);
        el.setIndex(index);

        NamedNodeMap attr = element.getAttributes();
        if (attr.getNamedItem(strings[4]) != null) {
            String locStr = attr.getNamedItem(strings[4]).getNodeValue();
            // Removes every occurrence of entry 7 before the URI is built.
            if (locStr.contains(strings[7]))
                locStr = locStr.replace(strings[7], "");
            try {
                // Tries strict parsing first.
                el.setLocation(new URI(locStr));
            }
            catch (URISyntaxException invalid) {
                try {
                    // This constructor quotes characters that are illegal in a path, so input such
                    // as a raw space can still be accepted as a relative URI.
                    el.setLocation(new URI(null, null, locStr, null));
                }
                catch (URISyntaxException stillInvalid) {
                    // The original cause is kept, so callers see the parser's own message.
                    throw new XmlException(stillInvalid.getMessage(), stillInvalid);
                }
            }
        }

        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String node = children.item(i).getLocalName();
            if (node == null) {
                continue;
            } else {
                // Children are matched by local name and assigned directly to the fields. A
                // repeated child overwrites the earlier one, and names that match nothing are
                // ignored.
                if (children.item(i).getLocalName().equals(strings[6]))
                    el.lastModified = LastModified.parse(children.item(i), index);
                if (children.item(i).getLocalName().equals(strings[0]))
                    el.images = Record.parse(children.item(i), index);
                if (children.item(i).getLocalName().equals(strings[1]))
                    el.videos = Encoding.parse(children.item(i), index);
                if (children.item(i).getLocalName().equals(strings[9]))
                    el.news = DigestMethod.parse(children.item(i), index);
            }
        }

        return el;
    }
}
