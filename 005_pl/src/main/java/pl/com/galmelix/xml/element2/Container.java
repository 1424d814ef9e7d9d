package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Container extends XmlNodeBase {
    public static final String CLOSE_TAG;
    private SectionList border = null;
    private ChapterList fill = null;

    public ChapterList getFill() {
        return fill;
    }

    public void setFill(ChapterList fill) {
        this.fill = fill;
    }

    public SectionList getBorder() {
        return border;
    }

    public void setBorder(SectionList border) {
        this.border = border;
    }

    public byte[] toBytes(String indent, String extraIndent, String lineSeparator) {
        XmlWriter writer = new XmlWriter(extraIndent, lineSeparator);
        writer.writePrefixed(indent + tags[3], valid);
        if (border != null) {
            writer.writeRawBytes(border.toBytes(indent, extraIndent + "", lineSeparator));
        }
        if (fill != null) {
            writer.writeRawBytes(fill.toBytes(indent, extraIndent + "", lineSeparator));
        }
        writer.writeOpenTag(indent + tags[2]);
        return writer.getOutput();
    }

    private static final String[] tags;

    public static Container parse(final Node node, final int index) throws XmlException {
        final Container container = new Container();
        container.setNode(node);
        container.setIndex(index);
        final NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); ++i) {
            final String localName = list.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(Container.tags[1])) {
                final SectionList par = SectionList.parse(list.item(i), index);
                container.setBorder(par);
            } else if (localName.equals(Container.tags[0])) {
                final ChapterList cha = ChapterList.parse(list.item(i), index);
                container.setFill(cha);
            }
        }
        return container;
    }

    static {
        final String[] decoded = new String[4];
        int count = 0;
        // Each block is a run of chunks; every chunk after the first is preceded by its length.
        final String[] blocks = { "", "" };
        final char[] firstChunkLengths = { '\u000e', '\n' };
        final int[] blockKeys = { 91, 61 };
        final int[] mask = { 72, 72, 3, 49, 82, 53, 48 };
        for (int block = 0; block < blocks.length; block++) {
            final String source = blocks[block];
            final int length = source.length();
            int chunkLength = firstChunkLengths[block];
            int position = -1;
            while (true) {
                position++;
                final char[] chars = source.substring(position, position + chunkLength).toCharArray();
                int j = 0;
                do {
                    chars[j] = (char) (chars[j] ^ (blockKeys[block] ^ mask[j % 7]));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= length) {
                    break;
                }
                chunkLength = source.charAt(position);
            }
        }
        tags = decoded;
        CLOSE_TAG = Container.tags[2];
    }
}
