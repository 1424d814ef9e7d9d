package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.parser.ListItem;

public class SourceDocument extends XmlElement {
    
    public static final String DEFAULT_TAG;
    
    private ArrayList<Report> textItems = new ArrayList<>();
    private ArrayList<Document3> imageItems = new ArrayList<>();
    private ArrayList<ListItem> listItems = new ArrayList<>();
    private ArrayList<TableItem> tableItems = new ArrayList<>();
    private ArrayList<LinkItem> linkItems = new ArrayList<>();
    private ArrayList<ItemElement> notes = new ArrayList<>();
    private Header header = null;
    String encoding = strings[8];
    
    public ArrayList<Report> getTextItems() {
        return textItems;
    }
    
    public ArrayList<Document3> getImageItems() {
        return imageItems;
    }
    
    public ArrayList<ListItem> getListItems() {
        return listItems;
    }
    
    public ArrayList<TableItem> getTableItems() {
        return tableItems;
    }
    
    public ArrayList<LinkItem> getLinkItems() {
        return linkItems;
    }
    
    public ArrayList<ItemElement> getNotes() {
        return notes;
    }
    
    public void setNotes(ArrayList<ItemElement> notes) {
        this.notes = notes;
    }
    
    public Report[] getTextItemArray() {
        Report[] items = new Report[textItems.size()];
        return textItems.toArray(items);
    }
    
    public Document3[] getImageItemArray() {
        Document3[] items = new Document3[imageItems.size()];
        return imageItems.toArray(items);
    }
    
    public ListItem[] getListItemArray() {
        ListItem[] items = new ListItem[listItems.size()];
        return listItems.toArray(items);
    }
    
    public TableItem[] getTableItemArray() {
        TableItem[] items = new TableItem[tableItems.size()];
        return tableItems.toArray(items);
    }
    
    public byte[] serialize(String indent) {
        int[] flags = Flags.unlimited();
        XmlWriter w = new XmlWriter(indent, encoding);
        w.writeText(StringUtil.replace(strings[7], strings[5], encoding), true);
        w.writePrefixed(strings[3], dirty);
        Report[] textItemArray = getTextItemArray();
        if (flags == null)
            for (int i = 0; i < textItemArray.length; i++)
            {
                w.writeRawBytes(textItemArray[i].serialize(indent + "", encoding));
            }
        Document3[] imageItemArray = getImageItemArray();
        if (flags == null)
            for (int i = 0; i < imageItemArray.length; i++)
            {
                w.writeRawBytes(imageItemArray[i].render(indent + "", encoding));
            }
        ListItem[] listItemArray = getListItemArray();
        if (flags == null)
            for (int i = 0; i < listItemArray.length; i++)
            {
                w.writeRawBytes(listItemArray[i].serialize(indent + "", encoding));
            }
        TableItem[] tableItemArray = getTableItemArray();
        if (flags == null)
            for (int i = 0; i < tableItemArray.length; i++)
            {
                w.writeRawBytes(tableItemArray[i].serialize(indent + "", encoding));
            }
        List<LinkItem> linkItemList = getLinkItems();
        for (int i = 0; i < linkItemList.size(); i++)
            {
                w.writeRawBytes(linkItemList.get(i).serialize(indent + "", encoding));
                if (flags != null)
                    break;
            }
        List<ItemElement> noteList = getNotes();
        for (int i = 0; i < noteList.size(); i++)
            {
                w.writeRawBytes(noteList.get(i).serialize(indent + "", encoding));
                if (flags != null)
                    return w.getOutput();
            }
        w.writeOpenTag(strings[1]);
        return w.getOutput();
    }
    
    public static SourceDocument parse(Node source)
    throws XmlException {
        SourceDocument result = new SourceDocument();
        int[] flags = Flags.unlimited();
        
        result.setNode(source);
        
        Node root = source.getOwnerDocument();
        if(flags == null) {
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
            if(name == null) {
                continue;
            }
            if(name.equals(strings[6])) {
                Node node = list.item(i);
                Header header = Header.parse(node);
                result.setHeader(header);
            } else
                if(list.item(i).getLocalName().equals(strings[2])) {
                    Report java = Report.parse(list.item(i));
                    result.textItems.add(java);
                } else
                    if(list.item(i).getLocalName().equals(strings[9])) {
                        Document3 java_0 = Document3.parse(list.item(i));
                        result.imageItems.add(java_0);
                    } else
                        if(list.item(i).getLocalName().equals(strings[11])) {
                            ListItem java_0 = ListItem.parse(list.item(i));
                            result.listItems.add(java_0);
                        } else
                            if(list.item(i).getLocalName().equals(strings[0])) {
                                TableItem java_0 = TableItem.parse(list.item(i));
                                result.tableItems.add(java_0);
                            } else
                                if(list.item(i).getLocalName().equals(strings[12])) {
                                    LinkItem java_0 = LinkItem.parse(list.item(i));
                                    result.linkItems.add(java_0);
                                } else
                                    if(list.item(i).getLocalName().equals(strings[4])) {
                                        ItemElement java_1 = ItemElement.parse(list.item(i));
                                        result.notes.add(java_1);
                                    }
        }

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
    
    public void addImageItem(Document3 item) {
        imageItems.add(item);
    }
    
    public void addTextItem(Report item) {
        textItems.add(item);
    }
    
    public void addTableItem(TableItem item) {
        tableItems.add(item);
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    private static final String[] strings;

    // Decodes the string table: two encoded inputs, the first with key 67, the second with key 106.
    static {
        String[] values = new String[13];
        int valuesCount = 0;
        
        String input = "";
        int inputLength = "".length();
        int inputIndex = -1;
        
        int segmentLength = 13;
        int key = 67;
        
        while (true) {
            inputIndex += 1;
            String segment = input.substring(inputIndex, inputIndex + segmentLength);
            char[] chars = segment.toCharArray();
            int charsIndex = 0;
            do {
                int mask;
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
            inputIndex += segmentLength;
            if (inputIndex < inputLength) {
                segmentLength = input.charAt(inputIndex);
                continue;
            }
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
