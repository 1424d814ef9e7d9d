/*
 * Holds a document's task objects in six typed lists, plus an optional LogParams header and a text
 * encoding, and converts between them and a DOM tree. parse walks the children of a node, matches
 * each child's local name against entries of the static strings table, and appends the matching
 * decoded task to its list in document order. serialize writes a prologue and a prefixed element,
 * then each list in a fixed order, and ends with the strings[1] tag. Both methods read
 * ControlFlags.get() once; only a null result takes the path that handles every child and item.
 * The static initializer fills strings before any instance exists, and the encoding default and
 * DEFAULT_TAG are read from it.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.LogParams;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;

public class SourceDocument extends XmlElement {
    
    /**
     * Assigned at the end of the static block from strings[1], the same entry serialize passes to
     * writeOpenTag.
     */
    public static final String DEFAULT_TAG;
    
    /**
     * Each list keeps insertion order, which is the order parse met the elements in and the order
     * serialize writes them.
     */
    private ArrayList<VerifyingTask> textItems = new ArrayList<>();
    private ArrayList<SigningTask> imageItems = new ArrayList<>();
    private ArrayList<SignatureTaskList> listItems = new ArrayList<>();
    private ArrayList<EArchiwumTask> tableItems = new ArrayList<>();
    private ArrayList<EncryptingTask> linkItems = new ArrayList<>();
    private ArrayList<DecryptingTask> notes = new ArrayList<>();
    private LogParams header = null;
    /**
     * Field initializers run per instance after the static block, so strings is already filled
     * here; parse may replace this default with the document's declared encoding.
     */
    String encoding = strings[8];
    
    /**
     * Returns the field itself, so callers that add to or remove from it change what serialize
     * writes.
     */
    public ArrayList<VerifyingTask> getTextItems() {
        return textItems;
    }
    
    public ArrayList<SigningTask> getImageItems() {
        return imageItems;
    }
    
    public ArrayList<SignatureTaskList> getListItems() {
        return listItems;
    }
    
    public ArrayList<EArchiwumTask> getTableItems() {
        return tableItems;
    }
    
    public ArrayList<EncryptingTask> getLinkItems() {
        return linkItems;
    }
    
    public ArrayList<DecryptingTask> getNotes() {
        return notes;
    }
    
    /**
     * The list must not be null, because serialize calls size() on whatever getNotes returns.
     */
    public void setNotes(ArrayList<DecryptingTask> notes) {
        this.notes = notes;
    }
    
    /**
     * The array is sized to the list, so toArray fills and returns this same array; it is a
     * snapshot that later additions do not change.
     */
    public VerifyingTask[] getTextItemArray() {
        VerifyingTask[] items = new VerifyingTask[textItems.size()];
        return textItems.toArray(items);
    }
    
    public SigningTask[] getImageItemArray() {
        SigningTask[] items = new SigningTask[imageItems.size()];
        return imageItems.toArray(items);
    }
    
    public SignatureTaskList[] getListItemArray() {
        SignatureTaskList[] items = new SignatureTaskList[listItems.size()];
        return listItems.toArray(items);
    }
    
    public EArchiwumTask[] getTableItemArray() {
        EArchiwumTask[] items = new EArchiwumTask[tableItems.size()];
        return tableItems.toArray(items);
    }
    
    public byte[] serialize(String indent) {
        // Read once so that every section below follows the same branch.
        int[] flags = ControlFlags.get();
        XmlWriter w = new XmlWriter(indent, encoding);
        // Writes the strings[7] text with each occurrence of strings[5] replaced by this
        // instance's encoding.
        w.writeText(StringUtil.replace(strings[7], strings[5], encoding), true);
        w.writePrefixed(strings[3], dirty);
        VerifyingTask[] textItemArray = getTextItemArray();
        if (flags == null)
            for (int i = 0; i < textItemArray.length; i++)
            {
                // indent + "" is equal to indent, so children are written with the same indent
                // string.
                w.writeRawBytes(textItemArray[i].encodeXML(indent + "", encoding));
            }
        SigningTask[] imageItemArray = getImageItemArray();
        if (flags == null)
            for (int i = 0; i < imageItemArray.length; i++)
            {
                w.writeRawBytes(imageItemArray[i].encodeXML(indent + "", encoding));
            }
        SignatureTaskList[] listItemArray = getListItemArray();
        if (flags == null)
            for (int i = 0; i < listItemArray.length; i++)
            {
                // SignatureTaskList writes itself through serialize rather than encodeXML, but
                // takes the same two arguments.
                w.writeRawBytes(listItemArray[i].serialize(indent + "", encoding));
            }
        EArchiwumTask[] tableItemArray = getTableItemArray();
        if (flags == null)
            for (int i = 0; i < tableItemArray.length; i++)
            {
                w.writeRawBytes(tableItemArray[i].encodeXML(indent + "", encoding));
            }
        List<EncryptingTask> linkItemList = getLinkItems();
        for (int i = 0; i < linkItemList.size(); i++)
            {
                w.writeRawBytes(linkItemList.get(i).encodeXML(indent + "", encoding));
                // With non-null flags, at most the first link item is written; for example, with
                // three link items only one is written.
                if (flags != null)
                    break;
            }
        List<DecryptingTask> noteList = getNotes();
        for (int i = 0; i < noteList.size(); i++)
            {
                w.writeRawBytes(noteList.get(i).encodeXML(indent + "", encoding));
                // With non-null flags and at least one note, the method returns after the first
                // note and skips the closing tag; with no notes, it falls through to writeOpenTag.
                if (flags != null)
                    return w.getOutput();
            }
        w.writeOpenTag(strings[1]);
        return w.getOutput();
    }
    
    public static SourceDocument parse(Node source)
    throws XmlException {
        SourceDocument result = new SourceDocument();
        int[] flags = ControlFlags.get();
        
        result.setNode(source);
        
        // With non-null flags, root stays the owner document, and the loop below breaks on its
        // first pass, so no children are decoded.
        Node root = source.getOwnerDocument();
        if(flags == null) {
            // getXmlEncoding returns null when the XML declaration names no encoding; in that case
            // the strings[8] default is kept.
            if(source.getOwnerDocument().getXmlEncoding() != null) {
                result.encoding = source.getOwnerDocument().getXmlEncoding();
            }
            root = source;
        }
        
        NodeList list = root.getChildNodes();
        for(int i = 0; i < list.getLength(); i++) {
            if(flags != null) {
                break;
            }
            String name = list.item(i).getLocalName();
            // Text and comment nodes, and elements built without namespace support, have a null
            // local name and are skipped.
            if(name == null) {
                continue;
            }
            // setHeader overwrites the previous value, so if several header elements appear, the
            // last one wins.
            if(name.equals(strings[6])) {
                Node node = list.item(i);
                LogParams header = LogParams.decode(node);
                result.setHeader(header);
            } else
                if(list.item(i).getLocalName().equals(strings[2])) {
                    VerifyingTask java = VerifyingTask.decode(list.item(i));
                    result.textItems.add(java);
                } else
                    if(list.item(i).getLocalName().equals(strings[9])) {
                        SigningTask java_0 = SigningTask.decode(list.item(i));
                        result.imageItems.add(java_0);
                    } else
                        if(list.item(i).getLocalName().equals(strings[11])) {
                            SignatureTaskList java_0 = SignatureTaskList.decode(list.item(i));
                            result.listItems.add(java_0);
                        } else
                            if(list.item(i).getLocalName().equals(strings[0])) {
                                EArchiwumTask java_0 = EArchiwumTask.decode(list.item(i));
                                result.tableItems.add(java_0);
                            } else
                                if(list.item(i).getLocalName().equals(strings[12])) {
                                    EncryptingTask java_0 = EncryptingTask.decode(list.item(i));
                                    result.linkItems.add(java_0);
                                } else
                                    if(list.item(i).getLocalName().equals(strings[4])) {
                                        DecryptingTask java_1 = DecryptingTask.decode(list.item(i));
                                        // A child whose name matches none of the seven entries is
                                        // ignored.
                                        result.notes.add(java_1);
                                    }
        }

        // The check runs only after the loop and fails only when root has no child nodes at all; a
        // single whitespace text child is enough to pass with every list left empty.
        if(list.getLength() == 0) {
            throw new XmlException(strings[10]);
        }
 
        return result;
    }
    
    public String getEncoding() {
        return encoding;
    }
    
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    /**
     * Appends to the end of the list, so serialize writes the item after any that were parsed or
     * added earlier.
     */
    public void addImageItem(SigningTask item) {
        imageItems.add(item);
    }
    
    public void addTextItem(VerifyingTask item) {
        textItems.add(item);
    }
    
    public void addTableItem(EArchiwumTask item) {
        tableItems.add(item);
    }

    public LogParams getHeader() {
        return header;
    }

    public void setHeader(LogParams header) {
        this.header = header;
    }

    private static final String[] strings;

    // Decodes the string table: two encoded inputs, the first with key 67, the second with key 106.
    static {
        // There are thirteen slots, one for each decoded segment across both inputs; parse and
        // serialize reach entries by index.
        String[] values = new String[13];
        int valuesCount = 0;
        
        String input = "";
        int inputLength = "".length();
        int inputIndex = -1;
        
        // The first segment of each input has a fixed length; each later length is read from the
        // character just after the previous segment.
        int segmentLength = 13;
        int key = 67;
        
        while (true) {
            inputIndex += 1;
            String segment = input.substring(inputIndex, inputIndex + segmentLength);
            char[] chars = segment.toCharArray();
            int charsIndex = 0;
            do {
                int mask;
                // The mask repeats every seven characters, based on the position within the
                // segment, and is combined with the current input's key.
                switch (charsIndex % 7) {
                    case 0: mask = '0'; break;
                    case 1: mask = 'l'; break;
                    case 2: mask = 'e'; break;
                    case 3: mask = 'E'; break;
                    case 4: mask = 'i'; break;
                    case 5: mask = ' '; break;
                    default: mask = 'U';
                }
                chars[charsIndex] = (char)(chars[charsIndex] ^ (key ^ mask));
                ++charsIndex;
            } while (charsIndex < chars.length);
            
            String value = new String(chars).intern();
            values[valuesCount] = value;
            ++valuesCount;
            // This moves inputIndex onto the length character; the increment at the top of the
            // loop then steps past it to the next segment's start.
            inputIndex += segmentLength;
            if (inputIndex < inputLength) {
                segmentLength = input.charAt(inputIndex);
                continue;
            }
            // The second input is the last one, so finishing it ends decoding; after the first
            // input, state is reset and decoding continues with key 106 and a first length of 16.
            if (key == 106) {
                break;
            }
            input = "";
            inputLength = "".length();
            segmentLength = 16;
            inputIndex = -1;
            key = 106;
        }
        strings = values;
        DEFAULT_TAG = strings[1];
    }

}
