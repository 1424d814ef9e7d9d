/*
 * Models a request element: a URI attribute plus up to four child parts, namely AuthElement, a
 * Document2 body, a ManifestBuilder header and a PropertiesBuilder footer. parse reads the URI and
 * hands each child element to the matching part's own parse, selected by local name. toBytes
 * writes the start tag and the URI attribute, then the bytes of each part that is present in a
 * fixed order, then the closing tag. Both methods read Part's shared flags: when the flags are
 * set, parse stops after the first child and toBytes writes only the footer part.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Request extends XmlNodeBase {
   /**
    * Taken from table entry 6, the same entry toBytes uses for the closing tag.
    */
   public static final String ELEMENT_NAME;
   private AuthElement auth = null;
   private Document2 body = null;
   private ManifestBuilder header = null;
   private PropertiesBuilder footer = null;
   /**
    * Stays null until parse or setUri sets it. toBytes calls a method on it, so it must be set
    * before serializing.
    */
   private URI uri = null;
   private static final String[] STRINGS;

   public AuthElement getAuth() {
      return this.auth;
   }

   public void setAuth(AuthElement auth) {
      this.auth = auth;
   }

   public PropertiesBuilder getFooter() {
      return this.footer;
   }

   public void setFooter(PropertiesBuilder footer) {
      this.footer = footer;
   }

   public ManifestBuilder getHeader() {
      return this.header;
   }

   public void setHeader(ManifestBuilder header) {
      this.header = header;
   }

   /**
    * Returns the body as its DocumentBase supertype, while the setter accepts only a Document2.
    */
   public DocumentBase getBody() {
      return this.body;
   }

   public void setBody(Document2 body) {
      this.body = body;
   }

   public URI getUri() {
      return this.uri;
   }

   public void setUri(URI uri) {
      this.uri = uri;
   }

   /**
    * Writes the start text from entry 8 and the URI under attribute name entry 7. It then writes
    * auth, body, header and footer in that order, skipping any part that is null, and ends with
    * entry 6. Each part produces its own bytes from the same indent, eol and encoding.
    */
   public byte[] toBytes(String indent, String eol, String encoding) {
      XmlWriter xmlWriter = new XmlWriter(eol, encoding);
      int[] flags = Part.getFlags();
      xmlWriter.writeIndented(indent + STRINGS[8]);
      // toASCIIString percent-encodes any non-ASCII characters, so the attribute value holds ASCII
      // only.
      String uriString = this.uri.toASCIIString().replace("", STRINGS[9]);
      xmlWriter.writeAttribute(STRINGS[7], uriString);
      xmlWriter.writeBlankLine(valid);
      if(flags == null) {
         if(this.auth != null) {
            xmlWriter.writeRawBytes(this.auth.toBytes(indent, eol + "", encoding));
         }
      }

      if(flags == null) {
         if(this.body != null) {
            xmlWriter.writeRawBytes(this.body.toBytes(indent, eol + "", encoding));
         }
      }

      if(flags == null) {
         if(this.header != null) {
            xmlWriter.writeRawBytes(this.header.toBytes(indent, eol + "", encoding));
         }
      }

      // Unlike the three parts above, the footer is written whether or not the shared flags are
      // set.
      if(this.footer != null) {
         xmlWriter.writeRawBytes(this.footer.toBytes(indent, eol + "", encoding));
      }

      xmlWriter.writeOpenTag(indent + STRINGS[6]);
      return xmlWriter.getOutput();
   }

   /**
    * Any failure, checked or not, is caught at the end and rethrown unchanged rather than wrapped.
    */
   public static Request parse(Node element, int namespaceId) throws XmlException {
      int[] flags = Part.getFlags();

      try {
         Request req = new Request();
         req.setNode(element);
         req.setIndex(namespaceId);
         NamedNodeMap nl = element.getAttributes();
         // The URI is read only when the attribute named by entry 5 is present. Its value is then
         // taken from the attribute named by entry 7.
         Node attr = nl.getNamedItem(STRINGS[5]);
         Node parent;
         if(flags != null) {
            parent = attr;
         } else {
            if(attr != null) {
               String ne = nl.getNamedItem(STRINGS[7]).getNodeValue();
               if(ne.contains(STRINGS[2])) {
                  ne = ne.replace(STRINGS[9], "");
               }

               // The single-string constructor requires strict URI syntax. If it rejects the text,
               // the four-argument form with only a path quotes illegal characters instead; for
               // example, "a b" fails the first form and becomes "a%20b". Only a second failure
               // raises XmlException, with the cause attached.
               try {
                  req.setUri(new URI(ne));
               } catch (URISyntaxException e) {
                  try {
                     req.setUri(new URI((String)null, (String)null, ne, (String)null));
                  } catch (URISyntaxException e2) {
                     throw new XmlException(e2.getMessage(), e2);
                  }
               }
            }

            parent = element;
         }

         NodeList nodes = parent.getChildNodes();

         // Each child is tested against all four names in turn. A later child with the same name
         // replaces the part set by an earlier one.
         for(int i = 0; i < nodes.getLength(); ++i) {
            String localName = nodes.item(i).getLocalName();
            if(flags == null) {
               if(localName == null) {
                  continue;
               }

               localName = nodes.item(i).getLocalName();
            }

            boolean matches = localName.equals(STRINGS[0]);
            if(flags == null) {
               if(matches) {
                  req.setAuth(AuthElement.parse(nodes.item(i), namespaceId));
               }

               matches = nodes.item(i).getLocalName().equals(STRINGS[4]);
               if(matches) {
                  req.setBody(Document2.parse(nodes.item(i), namespaceId));
               }

               matches = nodes.item(i).getLocalName().equals(STRINGS[1]);
               if(matches) {
                  req.setHeader(ManifestBuilder.parse(nodes.item(i), namespaceId));
               }

               matches = nodes.item(i).getLocalName().equals(STRINGS[3]);
            }

            if(matches) {
               req.setFooter(PropertiesBuilder.parse(nodes.item(i), namespaceId));
            }

            // When the flags are set, only the first child is examined, and only the footer match
            // can apply to it.
            if(flags != null) {
               break;
            }
         }

         return req;
      } catch(Throwable ex) {
         throw rethrow(ex);
      }
   }

   /**
    * The unchecked cast lets any Throwable, including the checked XmlException, pass through
    * without wrapping. The RuntimeException return type lets callers write "throw rethrow(ex)", so
    * the compiler sees that the branch ends; the method itself never returns.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // unpacks the string table
      String[] strings = new String[10];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = 11;
      int position = -1;
      int seed = 50;
      boolean lastPart = false;

      // Uses the same slicing and XOR scheme as Group, with its own lengths, seeds and seven-entry
      // key cycle, and fills ten entries.
      while(true) {
         ++position;
         char[] chars = packed.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 83;
               break;
            case 1:
               key = 25;
               break;
            case 2:
               key = 107;
               break;
            case 3:
               key = 9;
               break;
            case 4:
               key = 40;
               break;
            case 5:
               key = 69;
               break;
            default:
               key = 90;
            }

            chars[index] = (char) (chars[index] ^ (seed ^ key));
            ++index;
         } while(index < chars.length);

         strings[count++] = (new String(chars)).intern();
         position += partLength;
         if(position < packedLength) {
            partLength = packed.charAt(position);
         } else if(lastPart) {
            break;
         } else {
            packed = "";
            packedLength = "".length();
            partLength = 16;
            position = -1;
            seed = 28;
            lastPart = true;
         }
      }

      STRINGS = strings;
      ELEMENT_NAME = STRINGS[6];
   }
}
