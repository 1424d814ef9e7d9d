/*
 * Reads one DOM element into a Body plus a map of Entry objects keyed by each entry's key.
 * fromNode checks the element's local name against names[0] and keeps the DOM node through
 * setNode. It then walks the children: a names[3] child supplies the Entry map from its own
 * names[2] grandchildren, and a names[4] child is parsed into the Body. The static initializer
 * fills names, nodeName and itemName when the class loads, and fromNode depends on them.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section2 extends XmlNodeBase {
    /**
     * Assigned from names[1] when the static initializer finishes.
     */
    public static final String nodeName;

    /**
     * Assigned from names[5] when the static initializer finishes.
     */
    public static final String itemName;

    /**
     * Stays null unless a matching child is parsed into a Body.
     */
    private Body section = null;

    /**
     * Keyed by Entry.getKey(); setItems replaces the whole map rather than merging into it.
     */
    private java.util.HashMap<String, Entry> items = new java.util.HashMap<String, Entry>();

    private static final String[] names;

    public HashMap<String, Entry> getItems() {
        return items;
    }

    public void setItems(HashMap<String, Entry> items) {
        this.items = items;
    }

    public Body getSection() {
        return section;
    }

    public void setSection(Body section) {
        this.section = section;
    }

    public static Section2 fromNode(Node node) throws Exception {
        String[] flags = ElementParser.getFlags();
        if (node.getLocalName().equals(names[0])) {
            Section2 instance = new Section2();

            // The DOM node is stored on the instance before any child is read.
            instance.setNode(node);

            NodeList items = node.getChildNodes();

            for (int i = 0; i < items.getLength(); i++) {

                String localName = items.item(i).getLocalName();

                // when flags are present only the first child is examined
                if (flags != null) {
                    // In this branch a names[3] child is parsed as a Body rather than as an Entry
                    // list, and the loop stops whether or not it matched.
                    if (localName.equals(names[3])) {
                        instance.setSection(Body.fromNode(items.item(i)));
                    }
                    break;
                }

                if (localName == null) {
                    continue;
                }

                if (localName.equals(names[3]))
                {
                    // A fresh map is built for each matching child, so if several names[3]
                    // children appear, the entries of the last one replace the earlier ones.
                    java.util.HashMap<String, Entry> values = new java.util.HashMap<String, Entry>();

                    NodeList items2 = items.item(i).getChildNodes();

                    for (int i2 = 0; i2 < items2.getLength(); i2++) {

                        String localName2 = items2.item(i2).getLocalName();

                        // Text and comment grandchildren have no local name and are passed over.
                        if (localName2 == null) {
                            continue;
                        }

                        if (localName2.equals(names[2]))
                        {
                            Node item = items2.item(i2);

                            Entry value = Entry.fromNode(item);

                            // A later Entry with the same key replaces the earlier one.
                            values.put(value.getKey(), value);
                        }
                    }

                    instance.setItems(values);
                }

                // Checked independently of the names[3] test, after non-element children were
                // already skipped above; if several names[4] children appear, the last Body is
                // kept.
                if (items.item(i).getLocalName().equals(names[4]))
                {
                    Node item = items.item(i);

                    Body value = Body.fromNode(item);

                    instance.setSection(value);
                }
            }

            return instance;
        } else {
            // Any element other than names[0] is rejected with names[6] as the message.
            throw new XmlException(names[6]);
        }
    }

    // decodes the element names used above
    static {
        // Seven slots, filled in order as chunks are decoded; the indices used above refer to this
        // order.
        String[] decoded = new String[7];
        int count = 0;
        String source="";
        int sourceLength=source.length();
        char chunkLength='\025';
        int position=-1;
        nextChunk:
        while(true){
            char key=68;
            position++;
            // position begins at -1, so the first chunk starts at 0, and each later chunk starts
            // one past the character holding its length.
            String chunk=source.substring(position, position + chunkLength);
            byte stage=-1;
            while(true){
                char[] chars;
                chars=chunk.toCharArray();
                int index=0;
                do{
                    // The mask is key XOR a constant chosen by index % 7, repeating every seven
                    // characters; index 7 uses the case 0 constant again.
                    switch(index % 7){
                        case 0: chars[index] =(char)(chars[index] ^ (key^97)); break;
                        case 1: chars[index] =(char)(chars[index] ^ (key^47)); break;
                        case 2: chars[index] =(char)(chars[index] ^ (key^44)); break;
                        case 3: chars[index] =(char)(chars[index] ^ (key^84)); break;
                        case 4: chars[index] =(char)(chars[index] ^ (key^113)); break;
                        case 5: chars[index] =(char)(chars[index] ^ (key^44)); break;
                        default: chars[index] =(char)(chars[index] ^ (key^65));
                    }
                    index++;
                } while(index < chars.length);
                // stage -1 covers the first source decoded with key 68, and stage 0 covers the
                // second source decoded with key 30.
                switch(stage){
                    case 0: decoded[count++]=new String(chars).intern();
                        if((position+=chunkLength)<sourceLength){
                            chunkLength=source.charAt(position);
                        }else {
                            // Reached after the final chunk of the second source, so the table is
                            // complete before the public names are read from it.
                            names=decoded;
                            itemName=names[5];
                            nodeName=names[1];
                            break nextChunk;
                        }
                        break;
                    default: decoded[count++]=new String(chars).intern();
                        if((position+=chunkLength)<sourceLength){
                            chunkLength=source.charAt(position);
                            continue nextChunk;
                        }
                        // The first source is used up, so decoding continues on the second source
                        // from its start.
                        source="";
                        sourceLength=source.length();
                        chunkLength='\017';
                        position=-1;
                }
                key=(char)30;
                position++;
                chunk=source.substring(position, position + chunkLength);
                stage=0;
            }
        }
    }
}
