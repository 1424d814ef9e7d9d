/*
 * Holds a URI-to-URI map that is read from a DOM element and written back out as bytes. parse
 * walks the element's children, hands each matching child to UriMapping.parse and fills a HashMap.
 * When a mapping has no key, parse derives one from its value. toBytes does the reverse: it wraps
 * each map entry in a fresh UriMapping and joins their bytes inside this element. The static
 * initializer fills STRINGS, and with it ELEMENT, before any method runs.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriMap extends XmlNodeBase {
   public static final String ELEMENT;
   /**
    * The constructor replaces this with an empty HashMap; toBytes iterates it, so it must be
    * non-null when serializing.
    */
   private Map<URI, URI> mappings = null;
   private static final String[] STRINGS;

   // Decodes the packed string table: two blocks, each XOR-masked with its own key.
   static {
      String[] strings = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '*';
      int offset = -1;
      int xorKey = 119;
      boolean secondBlock = false;

      while(true) {
         ++offset;
         // The first chunk starts at index 0. After that, offset rests on a length character, so
         // the pre-increment skips past it.
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            // The mask repeats every seven characters, so position 8 takes the case 1 mask; it is
            // XORed with the current block key.
            switch(pos % 7) {
            case 0:
               mask = 75;
               break;
            case 1:
               mask = 74;
               break;
            case 2:
               mask = 41;
               break;
            case 3:
               mask = 118;
               break;
            case 4:
               mask = 18;
               break;
            case 5:
               mask = 72;
               break;
            default:
               mask = 7;
               break;
            }

            chars[pos] = (char)(chars[pos] ^ (xorKey ^ mask));
            ++pos;
         } while(pos < chars.length);

         strings[count++] = new String(chars).intern();
         offset += chunkLength;
         // Each chunk after the first is preceded by a single character holding its length.
         if(offset < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }

         if(secondBlock) {
            break;
         }

         // Once the first block runs out, the loop restarts on the second block with its own key.
         // It exits when that block is also used up.
         secondBlock = true;
         packed = "";
         packedLength = "".length();
         chunkLength = '\r';
         offset = -1;
         xorKey = 49;
      }

      STRINGS = strings;
      ELEMENT = STRINGS[2];
   }

   public Map<URI, URI> getMappings() {
      return this.mappings;
   }

   public void setMappings(Map<URI, URI> mappings) {
      this.mappings = mappings;
   }

   public byte[] toBytes(String var1, String var2) {
      String[] var5 = Defaults.flags();
      XmlWriter var6 = new XmlWriter(var1, var2);
      var6.writePrefixed(STRINGS[4], this.valid);
      // Entries come out in HashMap order, not in the order they were parsed.
      Iterator var4 = this.mappings.entrySet().iterator();

      while(true) {
         if(var4.hasNext()) {
            UriMapping var3 = new UriMapping();
            Map.Entry var7 = (Map.Entry)var4.next();
            var3.setKey((URI)var7.getKey());
            var3.setValue((URI)var7.getValue());
            var6.writeRawBytes(var3.toBytes(var1, var2));
            if(var5 != null) {
               break;
            }
            continue;
         }

         var6.writeOpenTag(STRINGS[2]);
         break;
      }

      return var6.getOutput();
   }

   public UriMap() {
      this.mappings = new HashMap<>();
   }

   public static UriMap parse(Node node) throws XmlException {
      UriMap uriMap = new UriMap();
      String[] flags = Defaults.flags();
      uriMap.setNode(node);
      NodeList childNodes = node.getChildNodes();
      Map<URI, URI> map = new HashMap<>();

      for(int i = 0; i < childNodes.getLength(); ++i) {
         if(flags != null) {
            break;
         }

         String localName = childNodes.item(i).getLocalName();
         // DOM returns a null local name for text and comment children, so those are skipped.
         if(localName == null) {
            continue;
         }

         if(localName.equals(STRINGS[1])) {
            UriMapping mapping = UriMapping.parse(childNodes.item(i));
            URI key = mapping.getKey();
            URI value = mapping.getValue();
            // A mapping without an explicit key gets one derived from its value.
            if(key == null) {
               try {
                  key = new URI(ByteUtils.toUriString(value));
               } catch (URISyntaxException e) {
                  throw new XmlException(STRINGS[0] + mapping + STRINGS[5] + STRINGS[2]);
               }
            }

            // A repeated key replaces the earlier entry, so the last mapping wins.
            map.put(key, value);
         }
      }

      if(flags != null) {
         return uriMap;
      }

      uriMap.setMappings(map);
      // This counts every child node, whitespace text included. An element holding only whitespace
      // therefore passes this check.
      if(childNodes.getLength() == 0) {
         throw new XmlException(STRINGS[3]);
      }

      return uriMap;
   }
}
