package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.nodes.parts.Cell;
import pl.com.galmelix.xml.element.signing.CellBlock;
import pl.com.galmelix.xml.nodes.parts.GroupEntry;
import pl.com.galmelix.xml.nodes.parts.Item;
import pl.com.galmelix.xml.nodes.parts.Row;
import pl.com.galmelix.xml.util.TextUtil;

public class XmlDocumentNode extends XmlNodeHolder {
    private ArrayList fields = new ArrayList();
    private ArrayList groups = new ArrayList();
    private ArrayList<Row> rows = new ArrayList<>();
    private ArrayList<Cell> cells = new ArrayList<>();
    private ArrayList<CellBlock> tables = new ArrayList<>();
    private ArrayList<Item> items = new ArrayList<>();
    private CrlValues header = null;
    private OcspValues footer = null;
    private Header5 section = null;
    private Document3 content = null;
    private Document2 stamp = null;
    private Section style = null;
    private Group list = null;
    private Footer6 table = null;
    // names of the child elements in the order they were declared; serialize follows this order
    private ArrayList<String> declaredNames = new ArrayList<>();
    private static final String[] DECODED_NAMES = decode("", "");
    public static final String ROOT_NAME = DECODED_NAMES[9];

    public ArrayList<String> getDeclaredNames() {
        return this.declaredNames;
    }

    public Section getStyle() {
        return this.style;
    }

    public void setStyle(Section style) {
        this.style = style;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[6]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[6]);
        }
    }

    public ArrayList getFields() {
        return this.fields;
    }

    public void setFields(ArrayList fields) {
        this.fields = fields;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[19]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[19]);
        }
    }

    public Field[] getFieldArray() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[19])) {
                this.declaredNames.add(DECODED_NAMES[19]);
            }
            list = this.fields;
        }
        return (Field[]) list.toArray(new Field[this.fields.size()]);
    }

    public ArrayList getGroups() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[24])) {
                this.declaredNames.add(DECODED_NAMES[24]);
            }
            list = this.groups;
        }
        return list;
    }

    public void setGroups(ArrayList arrayList) {
        this.groups = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[13]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[24]);
        }
    }

    public CrlValues getHeader() {
        return this.header;
    }

    public void setHeader(CrlValues header) {
        this.header = header;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[1]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[1]);
        }
    }

    public OcspValues getFooter() {
        return this.footer;
    }

    public void setFooter(OcspValues footer) {
        if (Guard.getFlags() != null && !this.declaredNames.contains(DECODED_NAMES[29])) {
            this.declaredNames.add(DECODED_NAMES[29]);
        }
        this.footer = footer;
    }

    public Document2 getStamp() {
        return this.stamp;
    }

    public void setStamp(Document2 document2) {
        this.stamp = document2;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[7]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[7]);
        }
    }

    public ArrayList<Row> getRows() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[15])) {
                this.declaredNames.add(DECODED_NAMES[15]);
            }
            list = this.rows;
        }
        return list;
    }

    public void setRows(ArrayList<Row> arrayList) {
        this.rows = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[25]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[15]);
        }
    }

    public ArrayList<Cell> getCells() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[14])) {
                this.declaredNames.add(DECODED_NAMES[14]);
            }
            list = this.cells;
        }
        return list;
    }

    public void setCells(ArrayList<Cell> arrayList) {
        this.cells = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[8]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[14]);
        }
    }

    public ArrayList<CellBlock> getTables() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[21])) {
                this.declaredNames.add(DECODED_NAMES[21]);
            }
            list = this.tables;
        }
        return list;
    }

    public void setTables(ArrayList<CellBlock> arrayList) {
        this.tables = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[21]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[21]);
        }
    }

    public ArrayList<Item> getItems() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[28])) {
                this.declaredNames.add(DECODED_NAMES[28]);
            }
            list = this.items;
        }
        return list;
    }

    public void setItems(ArrayList<Item> arrayList) {
        this.items = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[28]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[28]);
        }
    }

    public Header5 getSection() {
        return this.section;
    }

    public void setSection(Header5 header5) {
        this.section = header5;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[22]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[22]);
        }
    }

    public Document3 getContent() {
        return this.content;
    }

    public void setContent(Document3 document3) {
        this.content = document3;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[27]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[27]);
        }
    }

    public Group getList() {
        return this.list;
    }

    public void setList(Group group) {
        this.list = group;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[3]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[3]);
        }
    }

    public Footer6 getTable() {
        return this.table;
    }

    public void setTable(Footer6 footer6) {
        this.table = footer6;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[12]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[12]);
        }
    }

    public byte[] serialize(String namespace, String indent, String pageNumber) {
        XmlWriter writer = new XmlWriter(indent, pageNumber);
        writer.writePrefixed(String.valueOf(namespace) + DECODED_NAMES[5], active);
        boolean groupsDone = false;
        boolean rowsDone = false;
        boolean cellsDone = false;
        boolean headerDone = false;
        boolean footerDone = false;
        boolean sectionDone = false;
        boolean contentDone = false;
        boolean stampDone = false;
        boolean styleDone = false;
        boolean listDone = false;
        boolean tableDone = false;
        int[] flags = Guard.getFlags();
        if (flags != null) {
            // first pass: children in the order of their declared names
            Iterator<String> iterator = this.declaredNames.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (next.startsWith(DECODED_NAMES[23])) {
                    for (int index = 0; index < this.fields.size(); index++) {
                        Field field = (Field) this.fields.get(index);
                        if (next.equalsIgnoreCase(String.valueOf(DECODED_NAMES[19]) + field.getInfo().getName())) {
                            writer.writeRawBytes(((Field) this.fields.get(index)).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                } else if (next.equals(DECODED_NAMES[24])) {
                    for (int index = 0; index < this.groups.size(); index++) {
                        Object group = this.groups.get(index);
                        if (group instanceof XmlBlockNode) {
                            writer.writeRawBytes(((XmlBlockNode) this.groups.get(index)).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                        } else {
                            writer.writeRawBytes(((GroupEntry) this.groups.get(index)).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                    groupsDone = true;
                } else if (next.equals(DECODED_NAMES[15])) {
                    for (int index = 0; index < this.rows.size(); index++) {
                        writer.writeRawBytes(this.rows.get(index).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    rowsDone = true;
                } else if (next.equals(DECODED_NAMES[14])) {
                    for (int index = 0; index < this.cells.size(); index++) {
                        writer.writeRawBytes(this.cells.get(index).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    cellsDone = true;
                } else if (next.startsWith(DECODED_NAMES[26])) {
                    for (int index = 0; index < this.tables.size(); index++) {
                        CellBlock cellBlock = this.tables.get(index);
                        if (next.equalsIgnoreCase(String.valueOf(DECODED_NAMES[21]) + cellBlock.getInfo().getKey())) {
                            writer.writeRawBytes(cellBlock.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                } else if (next.startsWith(DECODED_NAMES[0])) {
                    for (int index = 0; index < this.items.size(); index++) {
                        Item item = this.items.get(index);
                        String title = item.getInfo().getTitle();
                        if (next.equalsIgnoreCase(String.valueOf(DECODED_NAMES[28]) + title)) {
                            writer.writeRawBytes(item.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                } else if (next.equals(DECODED_NAMES[2])) {
                    if (this.header != null) {
                        writer.writeRawBytes(this.header.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    headerDone = true;
                } else if (next.equals(DECODED_NAMES[16])) {
                    if (this.footer != null) {
                        writer.writeRawBytes(this.footer.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    footerDone = true;
                } else if (next.equals(DECODED_NAMES[10])) {
                    if (this.section != null) {
                        writer.writeRawBytes(this.section.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    sectionDone = true;
                } else if (next.equals(DECODED_NAMES[17])) {
                    if (this.content != null) {
                        writer.writeRawBytes(this.content.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    contentDone = true;
                } else if (next.equals(DECODED_NAMES[18])) {
                    if (this.stamp != null) {
                        writer.writeRawBytes(this.stamp.serialize(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    stampDone = true;
                } else if (next.equals(DECODED_NAMES[11])) {
                    if (this.style != null) {
                        writer.writeRawBytes(this.style.encode(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    styleDone = true;
                } else if (next.equals(DECODED_NAMES[20])) {
                    if (this.list != null) {
                        writer.writeRawBytes(this.list.serialize(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    listDone = true;
                } else if (next.equals(DECODED_NAMES[4])) {
                    if (this.table != null) {
                        writer.writeRawBytes(this.table.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    tableDone = true;
                }
            }

            // second pass: children not covered by a declared name
            for (int index = 0; index < this.fields.size(); index++) {
                Field field = (Field) this.fields.get(index);
                if (!this.declaredNames.contains(String.valueOf(DECODED_NAMES[19]) + field.getInfo().getName())) {
                    writer.writeRawBytes(((Field) this.fields.get(index)).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            for (int index = 0; index < this.tables.size(); index++) {
                CellBlock cellBlock = this.tables.get(index);
                if (!this.declaredNames.contains(String.valueOf(DECODED_NAMES[21]) + cellBlock.getInfo().getKey())) {
                    writer.writeRawBytes(cellBlock.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            for (int index = 0; index < this.items.size(); index++) {
                Item item = this.items.get(index);
                if (!this.declaredNames.contains(String.valueOf(DECODED_NAMES[28]) + item.getId())) {
                    writer.writeRawBytes(item.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            if (!groupsDone) {
                for (int index = 0; index < this.groups.size(); index++) {
                    Object group = this.groups.get(index);
                    if (group instanceof XmlBlockNode) {
                        writer.writeRawBytes(((XmlBlockNode) this.groups.get(index)).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    } else {
                        writer.writeRawBytes(((GroupEntry) this.groups.get(index)).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                }
            }
            if (!rowsDone) {
                for (int index = 0; index < this.rows.size(); index++) {
                    writer.writeRawBytes(this.rows.get(index).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            if (!cellsDone) {
                for (int index = 0; index < this.cells.size(); index++) {
                    writer.writeRawBytes(this.cells.get(index).toBytes(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            if (!headerDone && this.header != null) {
                writer.writeRawBytes(this.header.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!footerDone && this.footer != null) {
                writer.writeRawBytes(this.footer.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!sectionDone && this.section != null) {
                writer.writeRawBytes(this.section.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!contentDone && this.content != null) {
                writer.writeRawBytes(this.content.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!stampDone && this.stamp != null) {
                writer.writeRawBytes(this.stamp.serialize(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!styleDone && this.style != null) {
                writer.writeRawBytes(this.style.encode(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!listDone && this.list != null) {
                writer.writeRawBytes(this.list.serialize(namespace, String.valueOf(indent) + "", pageNumber));
            }
        }
        if (!tableDone && this.table != null) {
            writer.writeRawBytes(this.table.toBytes(namespace, String.valueOf(indent) + "", pageNumber));
        }
        writer.writeOpenTag(String.valueOf(namespace) + DECODED_NAMES[9]);
        return writer.getOutput();
    }

    public static XmlDocumentNode parse(Node node, int i) throws XmlException {
        XmlDocumentNode xmlDocumentNode = new XmlDocumentNode();
        xmlDocumentNode.setNode(node);
        int[] flags = Guard.getFlags();
        xmlDocumentNode.setIndex(i);
        NodeList childNodes = node.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
            String localName = childNodes.item(index).getLocalName();
            if (flags == null) {
                // without flags only the first child's name is compared
                localName.equals(DECODED_NAMES[19]);
                break;
            }
            if (localName == null) {
                continue;
            }
            if (localName.equals(DECODED_NAMES[19])) {
                Field field = Field.parse(childNodes.item(index), i);
                xmlDocumentNode.fields.add(field);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[19])) {
                    xmlDocumentNode.declaredNames.add(String.valueOf(DECODED_NAMES[19]) + field.getInfo().getName());
                }
            } else if (localName.equals(DECODED_NAMES[24])) {
                if (i == 1) {
                    GroupEntry container = GroupEntry.parse(childNodes.item(index), i);
                    xmlDocumentNode.groups.add(container);
                } else {
                    XmlBlockNode xmlNode = XmlBlockNode.parse(childNodes.item(index), i);
                    xmlDocumentNode.groups.add(xmlNode);
                }
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[24])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[24]);
                }
            } else if (localName.equals(DECODED_NAMES[15])) {
                Row row = Row.parse(childNodes.item(index), i);
                xmlDocumentNode.rows.add(row);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[15])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[15]);
                }
            } else if (localName.equals(DECODED_NAMES[14])) {
                Cell cell = Cell.parse(childNodes.item(index), i);
                xmlDocumentNode.cells.add(cell);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[14])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[14]);
                }
            } else if (localName.equals(DECODED_NAMES[21])) {
                CellBlock table = CellBlock.parse(childNodes.item(index), i);
                xmlDocumentNode.tables.add(table);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[21] + table.getInfo().getKey())) {
                    xmlDocumentNode.declaredNames.add(String.valueOf(DECODED_NAMES[21]) + table.getInfo().getKey());
                }
            } else if (localName.equals(DECODED_NAMES[28])) {
                Item item = Item.parse(childNodes.item(index), i);
                xmlDocumentNode.items.add(item);
                // an item without its own id is keyed by its converted source
                String itemName = (item.getId() != null && item.getId().length() > 0) ? item.getId() : TextUtil.toText(item.getSource());
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[28] + itemName)) {
                    xmlDocumentNode.declaredNames.add(String.valueOf(DECODED_NAMES[28]) + itemName);
                }
            } else if (localName.equals(DECODED_NAMES[1])) {
                CrlValues header = CrlValues.parse(childNodes.item(index), i);
                xmlDocumentNode.setHeader(header);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[1])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[1]);
                }
            } else if (localName.equals(DECODED_NAMES[29])) {
                OcspValues footer = OcspValues.parse(childNodes.item(index), i);
                xmlDocumentNode.setFooter(footer);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[29])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[29]);
                }
            } else if (localName.equals(DECODED_NAMES[22])) {
                Header5 section = Header5.parse(childNodes.item(index), i);
                xmlDocumentNode.setSection(section);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[22])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[22]);
                }
            } else if (localName.equals(DECODED_NAMES[27])) {
                Document3 content = Document3.parse(childNodes.item(index), i);
                xmlDocumentNode.setContent(content);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[27])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[27]);
                }
            } else if (localName.equals(DECODED_NAMES[7])) {
                Document2 stamp = Document2.parse(childNodes.item(index), i);
                xmlDocumentNode.setStamp(stamp);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[7])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[7]);
                }
            } else if (localName.equals(DECODED_NAMES[6])) {
                Section style = Section.parse(childNodes.item(index), i);
                xmlDocumentNode.setStyle(style);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[6])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[6]);
                }
            } else if (localName.equals(DECODED_NAMES[3])) {
                Group list = Group.parse(childNodes.item(index), i);
                xmlDocumentNode.setList(list);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[3])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[3]);
                }
            } else if (localName.equals(DECODED_NAMES[12])) {
                Footer6 table2 = Footer6.parse(childNodes.item(index), i);
                xmlDocumentNode.setTable(table2);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[12])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[12]);
                }
            } else if (!xmlDocumentNode.declaredNames.contains(localName)) {
                xmlDocumentNode.declaredNames.add(childNodes.item(index).getLocalName());
            }
        }
        return xmlDocumentNode;
    }

    // the packed data holds length-prefixed segments; the first segment always has 23 chars
    private static String[] decode(String first, String second) {
        String[] strArr = new String[30];
        int count = 0;
        String data = first;
        int key = 110;
        boolean secondPart = false;
        int position = 0;
        int segmentLength = 23;
        while (true) {
            strArr[count++] = decodeSegment(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position < data.length()) {
                segmentLength = data.charAt(position);
                position++;
            } else if (!secondPart) {
                secondPart = true;
                data = second;
                key = 101;
                segmentLength = 23;
                position = 0;
            } else {
                return strArr;
            }
        }
    }

    private static String decodeSegment(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 1;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 120;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
