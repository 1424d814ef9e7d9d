/*
 * Holds a keystore's display name and URL, writes it out as XML, reads it back from a DOM node,
 * and matches entries by URL path. toXml emits a root element wrapping two children that carry the
 * escaped name and the URL path. fromXml scans a node's children by local name and rebuilds a file
 * URL from the stored path. Tag names come from a static string table that the static initializer
 * fills in when the class is loaded. samePath compares only URL paths, and findIndex builds on it
 * to locate this entry in a list.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.DomSerializer;

/**
 * This class holds keystore information, namely its name and URL.
 */
public class KeyStoreEntry {
   private String name;
   private URL url;

   public KeyStoreEntry(String name, URL url) {
      this.name = name;
      this.url = url;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public URL getUrl() {
      return url;
   }

   public void setUrl(URL url) {
      this.url = url;
   }

   public boolean sameUrlAs(KeyStoreEntry o2) {
      return samePath(o2.url);
   }

   /**
    * Compares only the getPath() parts, so two URLs that differ in protocol, host or query still
    * count as the same; a null argument throws NullPointerException.
    */
   public boolean samePath(URL o2) {
      String[] decodeKey = Settings.getNames();
      boolean result = this.url.getPath().equals(o2.getPath());
      if (decodeKey == null) {
         if (result) {
            return true;
         }
      }
      return result;
   }

   /**
    * Linear scan that returns the index of the first entry with the same URL path as this one, or
    * null if none matches; the loop stops as soon as idx is set and only runs while
    * Settings.getNames() returns null.
    */
   public Integer findIndex(List<KeyStoreEntry> entries) {
      String[] decodeKey = Settings.getNames();
      Integer idx = null;
      for (int i = 0; decodeKey == null && idx == null
            && i < entries.size(); i++) {
         if (entries.get(i).sameUrlAs(this)) {
            idx = new Integer(i);
         }
      }
      return idx;
   }

   /**
    * Only the URL path is written, so protocol and host are lost; fromXml turns the path back into
    * a file URL. Each child is ended with writeOpenTag after its text, and the root element closes
    * with strings[0].
    */
   public byte[] toXml(String ln) {
      new PublicProvider();
      XmlWriter writer = new XmlWriter("", ln);
      String[] strings = KeyStoreEntry.strings;
      writer.writePrefixed(strings[2], true);
      writer.writePrefixed(strings[5], false);
      writer.writeEscaped(name);
      writer.writeOpenTag(strings[5]);
      writer.writePrefixed(strings[1], false);
      writer.writeEscaped(url.getPath());
      writer.writeOpenTag(strings[1]);
      writer.writeOpenTag(strings[0]);
      return writer.getOutput();
   }

   /**
    * Non-element children have a null local name and are skipped. For a matching child, the value
    * of its first child node is taken as the name or URL. A later match overwrites an earlier one.
    */
   public static KeyStoreEntry fromXml(Node node) {
      String name = null;
      String url = null;
      String[] decodeKey = Settings.getNames();
      NodeList children = node.getChildNodes();

      for (int i = 0; i < children.getLength(); i++) {
         try {
            String localName = children.item(i).getLocalName();
            if (decodeKey != null) {
               return null;
            }
            if (localName == null) {
               continue;
            }
            if (localName.equals(strings[3])) {
               name = DomSerializer.identity(children.item(i)
                     .getChildNodes().item(0).getNodeValue());
            } else if (localName.equals(strings[4])) {
               url = DomSerializer.identity(children.item(i)
                     .getChildNodes().item(0).getNodeValue());
            }
         } catch (XmlException e) {
            // unreadable child elements are skipped
         }
      }
      // Both values are required; an element missing either child yields null rather than a
      // partial entry.
      if (name == null)
         return null;
      if (url == null)
         return null;
      try {
         // The stored path goes through File, so a relative path resolves against the working
         // directory; any failure while building the URL returns null.
         return new KeyStoreEntry(name, new File(url).toURI().toURL());
      } catch (Exception ignored) {
      }
      return null;
   }

   private static final String[] strings;
   public static final String ELEMENT_NAME;

   // decodes the obfuscated string table
   static {
      // Six entries are filled over two passes. Each chunk's length is read from the character
      // just after the previous chunk, and each character is XORed with seed ^ mask, where mask
      // cycles through seven values by position.
      String[] decoded = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 8;
      int offset = -1;
      int seed = 75;
      boolean lastPart = false;
      while (true) {
         offset++;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask = switch (pos % 7) {
               case 0 -> 56;
               case 1 -> 8;
               case 2 -> 37;
               case 3 -> 23;
               case 4 -> 96;
               case 5 -> 62;
               default -> 1;
            };
            chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }
         if (lastPart) {
            break;
         }
         // The second pass starts with a first chunk of 3 characters and seed 125; the lastPart
         // flag ends the loop after it.
         packed = "";
         packedLength = packed.length();
         chunkLength = 3;
         offset = -1;
         seed = 125;
         lastPart = true;
      }
      strings = decoded;
      ELEMENT_NAME = strings[0];
   }
}
