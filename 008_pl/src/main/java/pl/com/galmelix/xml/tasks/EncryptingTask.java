/*
 * Represents a whole encrypting task as a list of task items, a recipient list and encrypting
 * properties, and converts it between DOM and encoded XML bytes. decode sends each named child
 * node to the matching decoder. Items are appended in document order, while the recipient list and
 * properties keep only the last child with their name. encodeXML writes the items in list order
 * and then the properties when they are present. Names and the error message come from a string
 * table that the static initializer fills when the class loads, and rootName is entry 1 of it.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptingTask extends XmlBase  {

    public static final String rootName;
    
    /**
     * Starts as an empty list so decode can append items directly without calling the setter.
     */
    private List<EncryptingTaskItem> encryptingTaskItems = new ArrayList<EncryptingTaskItem>();
    private RecipientList recipientList = null;
    private EncryptingProperties encryptingProperties = null;

    /**
     * Returns the stored list itself, so the caller's changes to it show up in the next encodeXML.
     */
    public List<EncryptingTaskItem> getEncryptingTaskItems() {
            return encryptingTaskItems;
        } 

        public RecipientList getRecipientList() {
            return recipientList;
        } 

        public EncryptingProperties getEncryptingProperties() {
            return encryptingProperties;
        } 


        /**
         * Stores the given list reference, and later decodes or encodes work on that list.
         */
        public void setEncryptingTaskItems(List<EncryptingTaskItem> arg ) {
            encryptingTaskItems = arg;
        } 

        public void setRecipientList(RecipientList arg) {
            this.recipientList = arg;
        } 

        public void setEncryptingProperties(EncryptingProperties arg) {
            this.encryptingProperties = arg;
        } 

        public byte[] encodeXML(String enc, String space) {

            XmlWriter s = new XmlWriter(enc, space);
            // Opens the element with table entry 4, passing the dirty flag inherited from XmlBase.
            s.writeValue(strings[4], dirty);

            // Items are written in the iteration order of the list, which after decode is their
            // document order.
            for (Iterator<EncryptingTaskItem> i = encryptingTaskItems.iterator(); i.hasNext();) 
                s.writeRawBytes(i.next().encodeXML(enc + "", space));

            // A task without properties produces just the items between the opening and closing
            // tags.
            if (encryptingProperties != null)
                s.writeRawBytes(encryptingProperties.encodeXML(enc, space));

            // Closes with entry 1, the same value as rootName.
            s.writeElement(strings[1]);

            return s.toByteArray();
        } 
    
        public static EncryptingTask decode(Node node) throws XmlException { 
            EncryptingTask arg = new EncryptingTask();
            arg.setNode(node);

            NodeList list = node.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {

                String name = list.item(i).getLocalName(); 
                if (name != null)   {
                    if (name.equals(strings[2])) {
                        // Every item child is kept, so a task can hold any number of items.
                        arg.encryptingTaskItems.add(EncryptingTaskItem.decode(list.item(i)));
                    } else

                    if (name.equals(strings[3])) {
                        // A later recipient list child replaces an earlier one.
                        arg.setRecipientList(RecipientList.decode(list.item(i)));
                    } else

                    if (name.equals(strings[0])) {
                        arg.setEncryptingProperties(EncryptingProperties.decode(list.item(i)));
                    } 
                } 
            } 
            // This runs after the loop, so only a node with no child nodes of any kind is
            // rejected.
            if (list.getLength() == 0) throw new XmlException(strings[5]);

            return arg;
        } 
	
	/**
	 * Entry 0 names the properties child, 1 closes the element and is rootName, 2 names an item, 3
	 * names the recipient list, 4 opens the element, 5 is the error message.
	 */
	private static final String[] strings;

	// Unpacks the string table: length-prefixed chunks, each XOR-masked with a seed and a 7-entry key.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 20, 14 };
		int[] seeds = { 109, 96 };
		int[] mask = { 22, 17, 23, 52, 64, 65, 112 };
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int length = firstLengths[part];
			int offset = 0;
			while (true) {
				char[] chars = source.substring(offset, offset + length).toCharArray();
				int index = 0;
				do {
					// The same XOR step packs and unpacks, because applying a XOR twice restores
					// the original char.
					chars[index] = (char) (chars[index] ^ (seeds[part] ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				offset += length;
				if (offset >= source.length()) {
					break;
				}
				// Each later chunk's length is the one char just before that chunk, which is
				// skipped before slicing.
				length = source.charAt(offset);
				offset++;
			}
		}
		strings = decoded;
		rootName = strings[1];
	}
}
