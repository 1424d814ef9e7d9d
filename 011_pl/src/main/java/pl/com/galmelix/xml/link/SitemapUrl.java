/*
 * Turns one DOM element into a SitemapUrl by reading up to three attributes (summary, URL, title)
 * and then scanning its direct children for a rating element parsed by DigestMethod.parse and a
 * period element parsed by SignedElement.parseElement. Names are looked up in a STRINGS table
 * decoded at class load. Parsing depends on the key held by Sitemap: with a null key the attribute
 * block and child loop are skipped. After a successful parse, a null registry in XmlNodeBase
 * causes the shared key to be replaced with a new non-null array.
 */
package pl.com.galmelix.xml.link;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signing2.SignedElement;

public class SitemapUrl extends XmlNodeBase {
    /**
     * Public copy of the first decoded entry, assigned only after the STRINGS table is complete.
     */
    public static final String tagName;

    private String title = null;
    private URI url = null;
    private String summary = null;
    private DigestMethod rating = null;
    private SignedElement period = null;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[12];
        // The second unpack writes from the index the first one returned, so both groups sit back
        // to back and the array must hold all twelve results.
        int count = unpack("", 19, 91, strings, 0);
        unpack("", 8, 119, strings, count);
        STRINGS = strings;
        tagName = STRINGS[0];
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public URI getUrl() {
        return url;
    }

    public void setUrl(URI url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public DigestMethod getRating() {
        return rating;
    }

    public void setRating(DigestMethod rating) {
        this.rating = rating;
    }

    public SignedElement getPeriod() {
        return period;
    }

    public void setPeriod(SignedElement period) {
        this.period = period;
    }

    public static SitemapUrl parse(Node node) throws XmlException {
        SitemapUrl sitemapUrl = new SitemapUrl();
        sitemapUrl.setNode(node);
        int[] key = Sitemap.getKey();
        NamedNodeMap namednodemap = node.getAttributes();
        // This lookup only tests presence; the summary value itself is read from a different entry
        // below, so both attributes must be present for it to be set.
        Node current = namednodemap.getNamedItem(STRINGS[8]);

        if (key != null) {
            if (current != null) {
                sitemapUrl.setSummary(namednodemap.getNamedItem(STRINGS[7]).getNodeValue());
            }

            current = namednodemap.getNamedItem(STRINGS[1]);
            if (current != null) {
                try
                {
                    // As with the summary, presence is tested on one attribute name and the value
                    // is read from another.
                    String value = namednodemap.getNamedItem(STRINGS[5]).getNodeValue();
                    // Only when the value contains the marker entry are all occurrences of another
                    // entry stripped, before strict URI parsing.
                    if (value.contains(STRINGS[6]))
                        value = value.replace(STRINGS[11], "");
                    sitemapUrl.setUrl(new URI(value));
                }
                catch (URISyntaxException urisyntaxexception)
                {
                    try
                    {
                        // The fallback passes the raw, unstripped value as the path component, and
                        // this URI constructor quotes characters that are illegal there instead of
                        // rejecting them; any failure here becomes an XmlException carrying the
                        // original cause.
                        sitemapUrl.setUrl(new URI(null, null, namednodemap.getNamedItem(STRINGS[5]).getNodeValue(), null));
                    }
                    catch (Exception exception)
                    {
                        throw new XmlException(exception.getMessage(), exception);
                    }
                }
            }

            current = namednodemap.getNamedItem(STRINGS[10]);
            if (current != null) {
                // Same pattern: presence is checked on one name, the title is read from another.
                sitemapUrl.setTitle(namednodemap.getNamedItem(STRINGS[2]).getNodeValue());
            }
            // Resets current from the last attribute lookup to the element itself, so the loop
            // below scans the element's children.
            current = node;
        }

        NodeList nodeList = current.getChildNodes();
        int l = 0;

        // Later matching children replace earlier ones, so the last rating or period element in
        // document order is kept; children whose name matches neither entry are ignored.
        while (l < nodeList.getLength() && key != null)
        {
            String localName = nodeList.item(l).getLocalName();
            if (localName != null) {
                localName = nodeList.item(l).getLocalName();
                if (localName.equals(STRINGS[3]))
                {
                    DigestMethod ratingElement = DigestMethod.parse(nodeList.item(l));
                    sitemapUrl.setRating(ratingElement);
                }
                else if (nodeList.item(l).getLocalName().equals(STRINGS[9]))
                {
                    sitemapUrl.setPeriod(SignedElement.parseElement(nodeList.item(l)));
                }
            }
            l++;
        }

        // Like Sitemap.parse, an element with no child nodes fails even though its attributes were
        // already read into the discarded object.
        if (nodeList.getLength() == 0)
            throw new XmlException(STRINGS[4]);

        // A null registry swaps in a fresh non-null key, so the shared key stays non-null for
        // later parse and write calls.
        if (XmlNodeBase.getRegistry() == null)
            Sitemap.setKey(new int[4]);

        return sitemapUrl;
    }

    // Strings are stored XOR-encoded in length-prefixed chunks.
    private static int unpack(String encoded, int chunkLength, int seed, String[] out, int count)
    {
        // Same chunk layout as in Sitemap: the char after each chunk gives the next chunk's
        // length, and the return value is the next free slot in out.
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
        // The mask cycles every seven chars and is XORed with seed, so the same input char decodes
        // differently at index 0 and index 1.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 56;
                break;
            case 1:
                mask = 103;
                break;
            case 2:
                mask = 6;
                break;
            case 3:
                mask = 120;
                break;
            case 4:
                mask = 105;
                break;
            case 5:
                mask = 33;
                break;
            default:
                mask = 25;
                break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
