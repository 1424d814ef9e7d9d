/*
 * Same element-wrapper pattern as TagParser, with a three-entry table: entry 0 is the accepted
 * local name, entry 1 the rejection message, and entry 2 both the tag passed to build and the
 * public defaultValue. The static initializer decodes a single block with a fixed key and must
 * complete before any method uses the table.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class TagReader extends TransformBase {
    public TagReader() {}

    public TagReader(String value) {
        // Sets the inherited value field directly, without setValue, and leaves the node unset.
        this.value = value;
    }

    public byte[] encode(String extent, String version) {
        return build(strings[2], extent, version);
    }

    public static TagReader parseNode (Node node)
            throws Exception {
        String[] flags = StringTable.current();
        if (node.getLocalName().equals(strings[0])) {
            TagReader tag = new TagReader();
            tag.setNode(node);
            Node c = node.getChildNodes().item(0);
            if (flags != null && c != null) tag.setValue(DomSerializer.identity(c.getNodeValue()));
            else tag.setValue("");
            return tag;
        }
        else throw new Exception(strings[1]);
    }

    public static final String defaultValue;
    private static final String[] strings;

// Decodes the string table: length-prefixed chunks, each XOR-masked.
static {
   String[] decoded = new String[3];
   int cnt = 0;
   String extra = "";
   int last = extra.length();
   int b = 11;
   int a = -1;
   while (true) {
   char[] st_array = extra.substring(++a, a + b).toCharArray();
   int indx = 0;
   do {
   int flag;
   switch (indx % 7)
   {
   case 0:
   flag = 78;
   break;
   case 1:
   flag = 37;
   break;
   case 2:
   flag = 71;
   break;
   case 3:
   flag = 117;
   break;
   case 4:
   flag = 106;
   break;
   case 5:
   flag = 107;
   break;
   default:
   flag = 27;
   }
   // Unlike TagParser, the key is fixed at 37, and the loop ends after the single block.
   st_array[indx] = (char) (st_array[indx] ^ (37 ^ flag));
   indx++;
   } while (indx < st_array.length);
   decoded[cnt++] = new String(st_array).intern();
   if ((a += b) < last) {
   b = extra.charAt(a);
   continue;
   }
   break;
   }
   strings = decoded;
   defaultValue = strings[2];
}
}
