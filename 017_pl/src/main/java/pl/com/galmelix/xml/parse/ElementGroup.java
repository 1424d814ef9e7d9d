package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.EncodeToBase64;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.dataobject.SigningItem;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

/**
 * Element grouping a header, a footer, an optional summary and lists of
 * requests, blocks, links and notes.
 */
public class ElementGroup extends XmlNodeHolder {

    private static final long serialVersionUID = 193494415964076914L;

    /** Tag name of this element. */
    public static final String rootTag;

    /** Tag names of the child elements and error messages. */
    private static final String tagNames[];

    private Format header = null;
    private DataEmbedding footer = null;
    private EncodeToBase64 summary  = null;
    private ArrayList items = new ArrayList();
    private ArrayList blocks = new ArrayList();
    private ArrayList links = new ArrayList();
    private ArrayList notes = new ArrayList();

    static {
    	String encodedStrings[] = new String[] {
    		"", "", "", "", "", "", "", "", ""
    	};
    	rootTag = decode("");
    	tagNames = new String[encodedStrings.length];
    	for (int i = 0; i < encodedStrings.length; i++) {
    		tagNames[i] = decode(encodedStrings[i]);
    	}
    }

    /**
     * Restores a string from its encoded form.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Get a reference to the footer.
     * 
     * @return a footer object.
     */
    public DataEmbedding getFooter() {
        return footer;
    }

    /**
     * Set the footer object.
     * 
     * @param footer a footer object.
     */
    public void setFooter(DataEmbedding footer) {
        this.footer = footer;
    }

    /**
     * Get a reference to the header object.
     * 
     * @return a hashsettings object.
     */
    public Format getHeader() {
        return header;
    }

    /**
     * Set the header object.
     * 
     * @param header a hashsettings object.
     */
    public void setHeader(Format header) {
        this.header = header;
    }

    /**
     * Get the items as an array.
     * 
     * @return an array of requests.
     */
    public SigningTaskItem[] getItemArray() {
        SigningTaskItem[] items2;
        items2 = new SigningTaskItem[items.size()];
        return (SigningTaskItem[]) items.toArray(items2);
    }

    /**
     * Developer may prefer to operate on the form of a list.
     * Returns the items.
     * 
     * @return a list of request message objects.
     */
    public ArrayList getItems() {
        return items;
    }

    /**
     * Get the blocks from the object as an array.
     * 
     * @return an array of blocks.
     */
    public SigningItemElement[] getBlockArray() {
        SigningItemElement[] block;
        block = new SigningItemElement[blocks.size()];
        return (SigningItemElement[]) blocks.toArray(block);
    }

    /**
     * Developer may prefer to operate on the form of a list.
     * Returns blocks.
     * 
     * @return a list of block objects.
     */
    public ArrayList getBlocks() {
        return blocks;
    }

    /**
     * Get the links from the object as an array.
     * 
     * @return an array of reports.
     */
    public SignatureItem[] getLinkArray() {
        SignatureItem[] l;
        l = new SignatureItem[links.size()];
        return (SignatureItem[]) links.toArray(l);
    }

    /**
     * Get the notes from the object as an array.
     * 
     * @return an array of sections.
     */
    public SigningItem[] getNoteArray() {
        SigningItem[] note;
        note = new SigningItem[notes.size()];
        return (SigningItem[]) notes.toArray(note);
    }

    /**
     * Developer may prefer to operate on the form of a list.
     * Returns links.
     * 
     * @return a list of report objects.
     */
    public ArrayList getLinks() {
        return links;
    }

    /**
     * Developer may prefer to operate on the form of a list.
     * Returns notes.
     * 
     * @return a list of section objects.
     */
    public ArrayList getNotes() {
        return notes;
    }

    /**
     * Get the summary from the object.
     * 
     * @return a summary object.
     */
    public EncodeToBase64 getSummary() {
        return summary;
    }

    /**
     * Set the summary object.
     * 
     * @param header a summary object.
     */
    public void setSummary(EncodeToBase64 header) {
        summary = header;
    }

    /**
     * Serialize this element and all of its children.
     * 
     * @return the serialized element.
     */
    public byte[] toBytes(String prefix, String utf) {
        int c;
        XmlWriter writer;
        SigningTaskItem request;
        final SigningTaskItem requests[];
        SigningItemElement block;
        final SigningItemElement blocks[];
        SignatureItem report;
        final SignatureItem links[];
        SigningItem section;
        final SigningItem notes[];
        writer = new XmlWriter(prefix, utf);
        // open the top-level tag
        writer.writePrefixed(rootTag, active);
        // header and footer
        writer.writeRawBytes(header.encodeXML(prefix + "", utf));
        writer.writeRawBytes(footer.encodeXML(prefix + "", utf));
        if (summary != null)
            writer.writeRawBytes(summary.encodeXML(prefix + "", utf));
        c = getItems().size();
        if (c > 0) {
            requests = getItemArray();
            for (int i = 0; i < requests.length; i++) {
                request = requests[i];
                final String success = prefix + "";
                writer.writeRawBytes(request.encodeXML(success, utf));
            }
        }
        c = getBlocks().size();
        if (c > 0) {
            blocks = getBlockArray();
            for (int i = 0; i < blocks.length; i++) {
                block = blocks[i];
                writer.writeRawBytes(block.encodeXML(prefix + "", utf));
            }
        }
        c = getLinks().size();
        if (c > 0) {
            links = getLinkArray();
            for (int i = 0; i < links.length; i++) {
                report = links[i];
                writer.writeRawBytes(report.encodeXML(prefix + "", utf));
            }
        }
        c = getNotes().size();
        if (c > 0) {
            notes = getNoteArray();
            for (int i = 0; i < notes.length; i++) {
                section = notes[i];
                writer.writeRawBytes(section.encodeXML(prefix + "", utf));
            }
        }
        // close it off
        writer.writeOpenTag(rootTag);
        return writer.getOutput();
    }

    /**
     * Given an Xml node, return a new populated group object.
     * 
     * @param node The node to read.
     * @return an initialized and populated group object.
     * @exception Exception If the node has no child nodes or a child
     *                element cannot be read.
     */
    public static ElementGroup parse(Node node) throws Exception {
        ElementGroup e;
        NodeList nodes;
        e = new ElementGroup();
        e.setNode(node);
        nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            SigningTaskItem requestObject;
            Format header;
            Node n = nodes.item(i);
            String localname = n.getLocalName();
            String tagName;
            if (localname == null) {
                continue;
            }
            tagName = nodes.item(i).getLocalName();

            if (tagName.equals(tagNames[3])) {
                requestObject = SigningTaskItem.decode(nodes.item(i));
                e.items.add(requestObject);
                continue;
            }
            if (nodes.item(i).getLocalName().equals(tagNames[8])) {
                header = Format.decode(nodes.item(i));
                e.setHeader(header);
                continue;
            }
            if (nodes.item(i).getLocalName().equals(tagNames[1])) {
                e.setFooter(DataEmbedding.decode(nodes.item(i)));
                continue;
            }
            if (nodes.item(i).getLocalName().equals(tagNames[7])) {
                e.setSummary(EncodeToBase64.decode(nodes.item(i)));
                continue;
            }
            // same tag as the first check, so never matched here
            if (nodes.item(i).getLocalName().equals(tagNames[3])) {
                requestObject = SigningTaskItem.decode(nodes.item(i));
                e.items.add(requestObject);
                continue;
            }
            if (nodes.item(i).getLocalName().equals(tagNames[2])) {
                SigningItemElement block;
                block = SigningItemElement.parseNode(nodes.item(i));
                e.blocks.add(block);
                continue;
            }
            if (nodes.item(i).getLocalName().equals(tagNames[5])) {
                SignatureItem link;
                link = SignatureItem.decode(nodes.item(i));
                e.links.add(link);
                continue;
            }
            if (nodes.item(i).getLocalName().equals(tagNames[0])) {
                SigningItem note;
                note = SigningItem.decodeItem(nodes.item(i));
                e.notes.add(note);
            }
        }
        // validate. Need one of these.
        if (e.items == null && e.blocks == null && e.notes == null) {
        	throw new Exception(tagNames[6]);
        }
        // a node without children is rejected
        if (nodes.getLength() == 0) {
        	throw new Exception(tagNames[4]);
        }
        return e;
    }

    /**
     * Adds a request.
     * 
     * @param node A request message.
     */
    public void addItem(SigningTaskItem node) {
        items.add(node);
    }

    public void addBlock(SigningItemElement node) {
        blocks.add(node);
    }

    public void addLink(SignatureItem node) {
        links.add(node);
    }

}
