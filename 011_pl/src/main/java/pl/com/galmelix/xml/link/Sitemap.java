/*
 * Builds an in-memory model of a DOM element: an optional header link and an ordered list of URL
 * entries. The static parse method walks the element's direct children and hands matching ones to
 * SitemapUrl.parse and LinkElement.parse. Element names and the error message come from the
 * STRINGS table, which is filled once at class load by unpack and decode. The static key array is
 * shared with SitemapUrl and SitemapWriter, which read it through getKey and may replace it
 * through setKey.
 */
package pl.com.galmelix.xml.link;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Sitemap extends XmlNodeBase {
    private LinkElement header = null;
    private List<SitemapUrl> urls = new ArrayList<SitemapUrl>();
    /**
     * Shared by all three classes; their parse loops run only while it is non-null.
     */
    private static int[] key;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[3];
        // Setting a non-null key here, before any parse can run, is what lets the child loops in
        // parse and SitemapUrl.parse enter at all.
        setKey(new int[5]);
        unpack("", 19, 55, strings, 0);
        STRINGS = strings;
    }

    public LinkElement getHeader() {
        return header;
    }

    public void setHeader(LinkElement header) {
        this.header = header;
    }

    public List<SitemapUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<SitemapUrl> urls) {
        this.urls = urls;
    }

    public static Sitemap parse(Node node) throws XmlException {
        // Read once into a local, so a setKey call made inside SitemapUrl.parse during this loop
        // does not change this call's loop condition.
        int[] key = getKey();
        Sitemap sitemap = new Sitemap();
        sitemap.setNode(node);
        NodeList list = node.getChildNodes();
        int i = 0;
        while (i < list.getLength() && key != null) {
            String localName = list.item(i).getLocalName();
            // Text, comment and other nodes without a local name are skipped; URL children are
            // appended in document order, while if several children match the header name the last
            // one parsed replaces earlier ones.
            if (localName != null) {
                localName = list.item(i).getLocalName();
                if (localName.equals(STRINGS[0])) {
                    SitemapUrl sitemapurl = SitemapUrl.parse(list.item(i));
                    sitemap.urls.add(sitemapurl);
                }
                if (list.item(i).getLocalName().equals(STRINGS[1]))
                    sitemap.setHeader(LinkElement.parse(list.item(i)));
            }
            i++;
        }
        // The emptiness check runs after the loop, so a node with no children at all raises
        // XmlException instead of yielding an empty Sitemap; a node whose only children are text
        // still passes.
        if (list.getLength() == 0)
            throw new XmlException(STRINGS[2]);
        return sitemap;
    }

    /**
     * Replaces the key for every class that reads it; passing null makes later parse calls skip
     * their child loops.
     */
    public static void setKey(int[] newKey)
    {
        key = newKey;
    }

    public static int[] getKey()
    {
        return key;
    }

    // Strings are stored XOR-encoded in length-prefixed chunks.
    private static int unpack(String encoded, int chunkLength, int seed, String[] out, int count)
    {
        int length = encoded.length();
        int pos = -1;
        while (true) {
            pos++;
            out[count++] = decode(encoded.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            if (pos >= length)
                return count;
            chunkLength = encoded.charAt(pos);
        }
    }

    private static String decode(String chunk, int seed)
    {
        // Each char is XORed with seed XOR a mask chosen by index % 7, so index 8 reuses index 1's
        // mask; the interned result lets equal strings share one instance.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 66;
                break;
            case 1:
                mask = 40;
                break;
            case 2:
                mask = 7;
                break;
            case 3:
                mask = 32;
                break;
            case 4:
                mask = 124;
                break;
            case 5:
                mask = 77;
                break;
            default:
                mask = 13;
                break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
