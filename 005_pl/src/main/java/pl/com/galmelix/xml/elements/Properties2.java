/*
 * Reads one DOM element into a map of string pairs. fromNode checks the element's local name
 * against names[0], then parses each child named names[1] with Pair.fromNode and stores its key
 * and value. The static initializer must have built names and the public key constant first.
 * ElementParser.getFlags() is read once per call, and a non-null result ends parsing early. Any
 * other element name throws XmlException carrying names[3].
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Properties2 extends XmlNodeBase {

    /**
     * Assigned from names[2] at the end of the static initializer, which is its only assignment.
     */
    public static final String key;

    private java.util.HashMap<String, String> values = new java.util.HashMap<String, String>();

    /**
     * Built by the static initializer: index 0 is the accepted element name, 1 the child name and
     * 3 the exception message.
     */
    private static final String[] names;

    public java.util.HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(java.util.HashMap<String, String> values) {
        this.values = values;
    }

    public static Properties2 fromNode(Node node) throws Exception {
        String[] flags = ElementParser.getFlags();
        if (node.getLocalName().equals(names[0])) {
            Properties2 instance = new Properties2();

            // Filled locally and attached after the loop, so an early return leaves the instance
            // with its field's initial empty map.
            java.util.HashMap<String, String> values = new java.util.HashMap<String, String>();

            NodeList items = node.getChildNodes();

            for (int i = 0; i < items.getLength(); i++) {

                Node item = items.item(i);

                // when flags are present the instance is returned without values
                if (flags != null) {
                    return instance;
                }

                String localName = item.getLocalName();

                // Non-element children such as text and comments have a null local name and are
                // skipped.
                if (localName == null) {
                    continue;
                }

                if (localName.equals(names[1]))
                {
                    Pair value = Pair.fromNode(item);

                    // HashMap.put replaces any earlier value under the same key, so the last
                    // duplicate wins.
                    values.put(value.getKey(), value.getValue());
                }
            }

            instance.setValues(values);

            return instance;
        } else {
            throw new XmlException(names[3]);
        }
    }

    // decodes the element names used above
    static {
        // count is the next free slot, and each decoded chunk fills one slot in order.
        String[] decoded = new String[4];
        int count = 0;
        String source="";
        int sourceLength=source.length();
        char chunkLength='\022';
        int position=-1;
        nextChunk:
        while(true){
            char cipherKey=62;
            position++;
            // The increment steps past the length character, so each chunk begins right after the
            // character that gave its length.
            String chunk=source.substring(position, position + chunkLength);
            byte stage=-1;
            while(true){
                char[] chars;
                chars=chunk.toCharArray();
                int index=0;
                do{
                    // Each character is XORed with cipherKey XOR a constant picked by index % 7;
                    // index 9 therefore uses the case 2 constant.
                    switch(index % 7){
                        case 0: chars[index] =(char)(chars[index] ^ (cipherKey^93)); break;
                        case 1: chars[index] =(char)(chars[index] ^ (cipherKey^2)); break;
                        case 2: chars[index] =(char)(chars[index] ^ (cipherKey^59)); break;
                        case 3: chars[index] =(char)(chars[index] ^ (cipherKey^18)); break;
                        case 4: chars[index] =(char)(chars[index] ^ (cipherKey^21)); break;
                        case 5: chars[index] =(char)(chars[index] ^ (cipherKey^60)); break;
                        default: chars[index] =(char)(chars[index] ^ (cipherKey^33));
                    }
                    index++;
                } while(index < chars.length);
                // stage -1 decodes the first source with cipherKey 62, and stage 0 decodes the
                // second source with 50.
                switch(stage){
                    case 0: decoded[count++]=new String(chars).intern();
                        if((position+=chunkLength)<sourceLength){
                            chunkLength=source.charAt(position);
                        }else {
                            // Assigned only once the second source is used up, so every slot is
                            // filled before key reads index 2.
                            names=decoded;
                            key=names[2];
                            break nextChunk;
                        }
                        break;
                    default: decoded[count++]=new String(chars).intern();
                        if((position+=chunkLength)<sourceLength){
                            chunkLength=source.charAt(position);
                            continue nextChunk;
                        }
                        // With the first source finished, parsing moves to the second source, with
                        // position reset so the next increment yields 0.
                        source="";
                        sourceLength=source.length();
                        chunkLength='\022';
                        position=-1;
                }
                cipherKey=(char)50;
                position++;
                chunk=source.substring(position, position + chunkLength);
                stage=0;
            }
        }
    }
}
