/*
 * Reads and writes a header element that holds a credentials child plus optional token and
 * extension children. parse walks the DOM node's direct children, compares each element's local
 * name with entries of a string table, and hands each match to that child type's own parser.
 * serialize sends the prefixed start, each present child's bytes and a final tag entry through one
 * XmlWriter built from the password and salt seed. The static block fills the string table during
 * class initialization, so it is ready before either method can run.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Header2 extends NodeBase {
   public static final String TAG_NAME;
   private TypedNode credentials = null;
   private Footer token = null;
   private Extension extension = null;
   /**
    * Filled once by the static initializer; entries hold the error message and the names matched
    * and written below.
    */
   private static final String[] strings;

   public Footer getToken() {
      return this.token;
   }

   public void setToken(Footer token) {
      this.token = token;
   }

   public Extension getExtension() {
      return this.extension;
   }

   public void setExtension(Extension extension) {
      this.extension = extension;
   }

   public TypedNode getCredentials() {
      return this.credentials;
   }

   public void setCredentials(TypedNode credentials) {
      this.credentials = credentials;
   }

   /**
    * credentials must be set first, because it is encoded without a null check.
    */
   public byte[] serialize(String passwd, String saltRandomSeed) {
      XmlWriter s = new XmlWriter(passwd, saltRandomSeed);
      s.writePrefixed(strings[3], this.valid);
      s.writeRawBytes(this.credentials.encode(String.valueOf(passwd), saltRandomSeed));
      // Token bytes always come before extension bytes, and each is left out when its field is
      // null.
      if (this.token != null) {
         s.writeRawBytes(this.token.serialize(String.valueOf(passwd), saltRandomSeed));
      }

      if (this.extension != null) {
         s.writeRawBytes(this.extension.serialize(String.valueOf(passwd), saltRandomSeed));
      }

      s.writeOpenTag(strings[1]);
      return s.getOutput();
   }

   public static Header2 parse(Node node) throws XmlEngineException {
      Header2 data = new Header2();
      data.setNode(node);
      NodeList children = node.getChildNodes();

      for(int i = 0; i < children.getLength(); ++i) {
         Node n;
         // Text and comment nodes have no local name, so only element children reach the name
         // checks; unmatched elements are ignored.
         if (children.item(i).getLocalName() != null) {
            if (children.item(i).getLocalName().equals(strings[2])) {
               n = children.item(i);
               TypedNode ch = TypedNode.fromNode(n);
               // A repeated child of the same kind replaces the earlier one, so the last
               // occurrence wins.
               data.setCredentials(ch);
            } else if (children.item(i).getLocalName().equals(strings[4])) {
               n = children.item(i);
               Footer ch = Footer.parse(n);
               data.setToken(ch);
            } else if (children.item(i).getLocalName().equals(strings[5])) {
               n = children.item(i);
               Extension ch = Extension.parse(n);
               data.setExtension(ch);
            }
         }
      }

      // Only a node with no children at all fails; a node with only whitespace text returns a
      // header whose credentials stay null.
      if (children.getLength() == 0) {
         throw new XmlEngineException(strings[0]);
      } else {
         return data;
      }
   }

   static {
      // Decodes the string table from its packed, length-prefixed form.
      String[] decoded = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // The char is used as a number, giving the length of the first chunk.
      char chunkLength = '6';
      int index = -1;
      int key = 94;
      boolean lastPart = false;

      while(true) {
         ++index;
         // Each chunk begins right after its length char, which is why index is advanced by one
         // first.
         char[] chars = packed.substring(index, index + chunkLength).toCharArray();
         int k = 0;

         do {
            int mask;
            switch(k % 7) {
            case 0:
               mask = 80;
               break;
            case 1:
               mask = 82;
               break;
            case 2:
               mask = 48;
               break;
            case 3:
               mask = 16;
               break;
            case 4:
               mask = 36;
               break;
            case 5:
               mask = 8;
               break;
            default:
               mask = 104;
            }

            // Every char is XORed with key ^ mask, and the mask repeats every seven positions
            // within the chunk.
            chars[k] = (char)(chars[k] ^ (key ^ mask));
            ++k;
         } while(k < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if ((index += chunkLength) < packedLength) {
            chunkLength = packed.charAt(index);
         } else if (!lastPart) {
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            index = -1;
            key = 81;
            lastPart = true;
         } else {
            break;
         }
      }

      strings = decoded;
      TAG_NAME = strings[1];
   }
}
