/*
 * Holds a list of Chapter elements, reads it from the children of a DOM node and writes it back
 * out as bytes. The tag names it matches and writes come from TAGS, which the static block fills
 * once when the class is initialized, before parse or serialize can use it. parse keeps only child
 * elements whose local name equals TAGS[0] and hands each to Chapter.parse with the same index.
 * serialize writes a prefixed tag and then each chapter's own bytes in list order.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ChapterList extends pl.com.galmelix.xml.ElementList<Chapter> {

    public ChapterList() {
        super(new pl.com.galmelix.xml.element.Chapter());
    }

    public byte[] serialize(String prefix, String encoding, String version) {
        // The flag is read once per call, so a change while the loop runs does not affect this
        // output.
        boolean isAndroidRequired = Flags.isEnabled();
        final XmlWriter os = new XmlWriter(encoding, version);
        os.writePrefixed(prefix + TAGS[2], valid);
        for (int i = 0; i < items.size(); i++) {
            // Each chapter serializes itself with the same prefix, encoding and version, and its
            // bytes are copied in unchanged, so they must use this writer's encoding.
            os.writeRawBytes(items.get(i).serialize(prefix, encoding + "", version));
            // the closing tag is only written when the flag is set
            if (!isAndroidRequired) return os.getOutput();
        }
        os.writeOpenTag(prefix + TAGS[3]);
        return os.getOutput();
    }

    public static final String TAG;
    private static final String[] TAGS;

    static {
        {
            // decodes the tag names from two blobs of length-prefixed chunks
            String[] t = new String[4];
            int s = 0;
            String u = "";
            // Character p of a chunk is XORed with r ^ mix[p % 7], so the eighth character reuses
            // mix[0].
            int r = 98;
            char c = '\u0016';
            int k = -1;
            int[] mix = {51, 50, 82, 111, 96, 97, 59};
            boolean last = false;
            while (true) {
                k++;
                // c is the current chunk length: the first chunk takes c chars from k, then the
                // char at k + c gives the next length and k++ steps past it.
                char[] tc = u.substring(k, k + c).toCharArray();
                int p = 0;
                do {
                    tc[p] ^= r ^ mix[p % 7];
                    p++;
                } while (p < tc.length);
                t[s++] = new String(tc).intern();
                if ((k += c) < u.length()) {
                    c = u.charAt(k);
                    continue;
                }
                // The second pass sets last, so the end of the second blob leaves the loop; s
                // counts chunks across both blobs, and a fifth chunk would overflow the four-slot
                // array t.
                if (last) break;
                u = "";
                r = 67;
                c = '\u0017';
                k = -1;
                last = true;
            }
            TAGS = t;
            TAG = TAGS[3];
        }
    }

    public static pl.com.galmelix.xml.element.ChapterList parse(Node node, final int index) throws XmlException {
        final pl.com.galmelix.xml.element.ChapterList chapterList = new pl.com.galmelix.xml.element.ChapterList();
        boolean isAndroidRequired = Flags.isDisabled();
        chapterList.setNode(node);
        chapterList.setIndex(index);
        NodeList nodeList = node.getChildNodes();
        for (int node_index = 0; node_index < nodeList.getLength(); node_index++) {
            // With the Flags.isDisabled() value true, the loop stops before examining any child.
            if (isAndroidRequired) break;
            String nn = nodeList.item(node_index).getLocalName();
            if (nn == null && !isAndroidRequired) continue;
            nn = nodeList.item(node_index).getLocalName();
            if (nn.equals(TAGS[0])) {
                Node chapter__node__ = nodeList.item(node_index);
                final pl.com.galmelix.xml.element.Chapter chapter_ = pl.com.galmelix.xml.element.Chapter.parse(chapter__node__, index);
                chapterList.items.add(chapter_);
            }
        }
        // This tests the raw child count, not the matched chapters: a node holding only whitespace
        // text passes with an empty list, while a childless node throws with TAGS[1] as the
        // message.
        if (nodeList.getLength() == 0) throw new XmlException(TAGS[1]);
        return chapterList;
    }
}
