package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;

public class ProjectDocument extends XmlNodeBase
{
    /** The ROOT tag. */
    public static final String ROOT_TAG;

    /** The tag names. */
    private static final String[] tagNames;

    /** The texts. */
    private ArrayList<ContentGroup> texts = new ArrayList<ContentGroup>();
    /** The lines. */
    private ArrayList<XmlContainer> lines = new ArrayList<XmlContainer>();
    /** The shapes. */
    private ArrayList<SignatureTaskList> shapes = new ArrayList<SignatureTaskList>();
    /** The boxes. */
    private ArrayList<EArchiwumTask> boxes = new ArrayList<EArchiwumTask>();
    /** The notes. */
    private ArrayList<EncryptingTask> notes = new ArrayList<EncryptingTask>();
    /** The marks. */
    private ArrayList<DecryptingTask> marks = new ArrayList<DecryptingTask>();

    /**
     * Gets the marks.
     *
     * @return the marks
     */
    public ArrayList<DecryptingTask> getMarks() {
        return this.marks;
    }

    /**
     * Sets the marks.
     *
     * @param marks the new marks
     */
    public void setMarks(final ArrayList<DecryptingTask> marks) {
        this.marks = marks;
    }

    /** The parent. */
    private Group parent = null;

    /** The encoding. */
    String encoding = tagNames[1];

    static
    {
        // Decodes the packed tag names: each chunk is prefixed by its length
        // and XORed with a per-part key and a seven-value mask.
        final String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '0';
        int offset = -1;
        int key = 15;
        boolean lastPart = false;

        while (true)
        {
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 22;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();

            offset += chunkLength;
            if (offset < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }

            if (lastPart)
            {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\u000e';
            offset = -1;
            key = 37;
            lastPart = true;
        }

        tagNames = decoded;
        ROOT_TAG = tagNames[5];
    }

    /**
     * Gets the TEXTS.
     *
     * @return the TEXTS
     */
    public ArrayList<ContentGroup> getTexts() {
        return this.texts;
    }

    /**
     * Gets the LINES.
     *
     * @return the LINES
     */
    public ArrayList<XmlContainer> getLines() {
        return this.lines;
    }

    /**
     * Gets the SHAPES.
     *
     * @return the SHAPES
     */
    public ArrayList<SignatureTaskList> getShapes() {
        return this.shapes;
    }

    /**
     * Gets the BOXES.
     * 
     * @return the BOXES
     */
    public ArrayList<EArchiwumTask> getBoxes() {
        return this.boxes;
    }

    /**
     * Gets the notes.
     *
     * @return the notes
     */
    public ArrayList<EncryptingTask> getNotes() {
        return this.notes;
    }

    /**
     * Gets the TEXT array.
     *
     * @return the TEXT array
     */
    public ContentGroup[] getTextArray()
    {
        final ContentGroup[] array = new ContentGroup[this.texts.size()];
        return this.texts.toArray(array);
    }

    /**
     * Gets the LINE array.
     *
     * @return the LINE array
     */
    public XmlContainer[] getLineArray()
    {
        final XmlContainer[] array = new XmlContainer[this.lines.size()];
        return this.lines.toArray(array);
    }

    /**
     * Gets the SHAPE array.
     *
     * @return the SHAPE array
     */
    public SignatureTaskList[] getShapeArray()
    {
        final SignatureTaskList[] array = new SignatureTaskList[this.shapes.size()];
        return this.shapes.toArray(array);
    }

    /**
     * Gets the BOX array.
     *
     * @return the BOX array
     */
    public EArchiwumTask[] getBoxArray()
    {
        final EArchiwumTask[] array = new EArchiwumTask[this.boxes.size()];
        return this.boxes.toArray(array);
    }

    /**
     * To xml bytes.
     * 
     * @param indent the indent
     * @return the byte[]
     */
    public byte[] toXmlBytes(final String indent) {
        final XmlWriter ww = new XmlWriter(indent, this.encoding);
        int i = 0;
        final String[] decodeDst = BaseElement.getStrings();

        ww.writeText(StringUtil.replace(tagNames[0], tagNames[4], this.encoding),
                true);
        ww.writePrefixed(tagNames[7], valid);

        final ContentGroup[] contents = this.getTextArray();
        if (decodeDst != null && contents.length > 0)
        {
            // Write Texts

            i = 0;
            while (i < contents.length)
            {
                ww.writeRawBytes(contents[i].toBytes(indent + "", this.encoding));
                i++;

                if (decodeDst == null)
                {
                    break;
                }
            }
        }

        final XmlContainer[] lineArr = this.getLineArray();
        if (decodeDst != null && lineArr.length > 0)
        {
            i = 0;
            while (i < lineArr.length)
            {
                ww.writeRawBytes(lineArr[i].encode(indent + "", this.encoding));
                i++;
                if (decodeDst == null)
                {
                    break;
                }
            }
        }

        final SignatureTaskList[] shapes = this.getShapeArray();
        if (decodeDst != null && shapes.length > 0)
        {
            i = 0;
            while (i < shapes.length)
            {
                ww.writeRawBytes(shapes[i].serialize(indent + "", this.encoding));
                i++;
                if (decodeDst == null)
                {
                    break;
                }
            }
        }

        final EArchiwumTask[] boxes = this.getBoxArray();
        if (decodeDst != null && boxes.length > 0)
        {
            i = 0;

            while (i < boxes.length)
            {
                ww.writeRawBytes(boxes[i].encodeXML(indent + "", this.encoding));
                i++;

                if (decodeDst == null)
                {
                    break;
                }
            }
        }

        final List<EncryptingTask> envelopes = this.getNotes();
        i = 0;

        while (i < envelopes.size())
        {
            ww.writeRawBytes(envelopes.get(i).encodeXML(indent + "", this.encoding));
            i++;
            if (decodeDst == null)
            {
                break;
            }
        }

        final List<DecryptingTask> marks = this.getMarks();
        i = 0;

        while (true)
        {
            if (i < marks.size())
            {
                ww.writeRawBytes(marks.get(i).encodeXML(indent + "", this.encoding));
                i++;
            }
            else
            {
                ww.writeOpenTag(tagNames[5]);
                break;
            }

            if (decodeDst == null)
            {
                break;
            }
        }

        return ww.getOutput();
    }

    /**
     * From node.
     *
     * @param node the node
     * @return the project document
     * @throws XmlException the xml exception
     */
    public static ProjectDocument fromNode(final Node node)
            throws XmlException
    {
        final ProjectDocument document = new ProjectDocument();
        final String[] decodeDst = BaseElement.getStrings();

        document.setNode(node);

        Node source = node.getOwnerDocument();
        if (decodeDst != null)
        {
            if (((Document) source).getXmlEncoding() != null)
            {
                document.encoding = node.getOwnerDocument().getXmlEncoding();
            }
            source = node;
        }

        final NodeList nList = source.getChildNodes();

        int i = 0;
        while (i < nList.getLength())
        {
            if (decodeDst == null)
            {
                break;
            }

            final String localName = nList.item(i).getLocalName();
            if (localName != null)
            {
                if (localName.equals(tagNames[10]))
                {
                    document.setParent(Group.parse(nList.item(i)));
                }
                else if (localName.equals(tagNames[2]))
                {
                    document.texts.add(ContentGroup.parse(nList.item(i)));
                }
                else if (localName.equals(tagNames[9]))
                {
                    document.lines.add(XmlContainer.parse(nList.item(i)));
                }
                else if (localName.equals(tagNames[3]))
                {
                    document.shapes.add(SignatureTaskList.decode(nList.item(i)));
                }
                else if (localName.equals(tagNames[6]))
                {
                    document.boxes.add(EArchiwumTask.decode(nList.item(i)));
                }
                else if (localName.equals(tagNames[8]))
                {
                    document.notes.add(EncryptingTask.decode(nList.item(i)));
                }
                else if (localName.equals(tagNames[11]))
                {
                    document.marks.add(DecryptingTask.decode(nList.item(i)));
                }
            }

            i++;
        }

        if (nList.getLength() == 0)
        {
            throw new XmlException(tagNames[12]);
        }

        return document;
    }

    /**
     * Gets the encoding.
     *
     * @return the encoding
     */
    public String getEncoding() {
        return this.encoding;
    }

    /**
     * Sets the encoding.
     *
     * @param encoding the new encoding
     */
    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }

    /**
     * Adds the line.
     *
     * @param line the line
     */
    public void addLine(final XmlContainer line) {
        this.lines.add(line);
    }

    /**
     * Adds the text.
     *
     * @param text the text
     */
    public void addText(final ContentGroup text) {
        this.texts.add(text);
    }

    /**
     * Adds the box.
     * 
     * @param box the box
     */
    public void addBox(final EArchiwumTask box) {
        this.boxes.add(box);
    }

    /**
     * Gets the parent.
     *
     * @return the parent
     */
    public Group getParent()
    {
        return this.parent;
    }

    /**
     * Sets the parent.
     *
     * @param parent the new parent
     */
    public void setParent(final Group parent)
    {
        this.parent = parent;
    }
}
