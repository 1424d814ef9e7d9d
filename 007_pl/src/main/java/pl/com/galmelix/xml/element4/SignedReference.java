/*
 * Models a reference element with a namespace prefix (localName), optional type and URI
 * attributes, a required transforms child (Layout) and an optional digest-method child
 * (SignatureInfo). parse fills these fields from a DOM node, and encode writes them back as bytes
 * through an XmlWriter. Both methods choose between a full path and a reduced path depending on
 * whether Registry.getFlags() returns null. All tag suffixes and attribute names come from the
 * static string table, which class initialization builds before any instance is created.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Layout;
import pl.com.galmelix.xml.model.Registry;

public class SignedReference extends XmlNodeBase {
   /**
    * Prefix placed in front of each tag this element writes; parse replaces it with the node's
    * prefix, or with an empty string when the node has none.
    */
   private String localName = strings[10];
   private String type = null;
   private String uri = null;
   private Layout transforms = null;
   private SignatureInfo digestMethod = null;
   public static final String elementName;
   public static final int MODE_DEFAULT = 0;
   public static final int MODE_NAMESPACE = 1;
   /**
    * Lookup table shared by encode and parse for tag suffixes, attribute names and expected child
    * names, filled once by the static initializer.
    */
   private static final String[] strings;

   public String getLocalName2() {
      return this.localName;
   }

   public void setLocalName(String localName) {
      this.localName = localName;
   }

   public String getType() {
      return this.type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getUri() {
      return this.uri;
   }

   public void setUri(String uri) {
      this.uri = uri;
   }

   public Layout getTransforms() {
      return this.transforms;
   }

   public void setTransforms(Layout transforms) {
      this.transforms = transforms;
   }

   public SignatureInfo getDigestMethod() {
      return this.digestMethod;
   }

   public void setDigestMethod(SignatureInfo digestMethod) {
      this.digestMethod = digestMethod;
   }

   public byte[] encode(String namespace, String filterNs) {
      // With no Registry flags, encode writes the namespace, type and uri attributes, both
      // children and the closing tag. Otherwise it writes only the opening tag, the uri attribute
      // (tested against localName rather than uri) and the transforms.
      boolean plain = Registry.getFlags() == null;
      XmlWriter out = new XmlWriter(namespace, filterNs);
      out.writeIndented(this.localName + strings[4]);
      String xmlns = strings[0];
      String value = this.localName;
      if (plain) {
         // A 3-character local name adds its first 2 characters to the namespace attribute name;
         // an empty local name leaves the table entry unchanged.
         if (value.length() > 0) {
            xmlns = xmlns + "" + this.localName.substring(0, this.localName.length() - 1);
         }

         out.writeAttribute(xmlns, strings[1]);
         value = this.type;
      }

      if (plain) {
         if (value != null) {
            out.writeAttribute(strings[2], this.type);
         }

         value = this.uri;
      }

      if (value != null) {
         out.writeAttribute(strings[7], this.uri);
      }

      out.writeBlankLine(super.valid);
      // transforms is used without a null check, so it must be set before encode is called.
      out.writeRawBytes(this.transforms.serialize(this.localName, namespace + "", filterNs));
      if (plain) {
         if (this.digestMethod != null) {
            out.writeRawBytes(this.digestMethod.serialize(this.localName, namespace + "", filterNs));
         }

         out.writeOpenTag(this.localName + strings[6]);
      }

      byte[] result = out.getOutput();
      // When no context is attached, a new three-slot XmlElement array is stored in Registry after
      // this call's bytes are captured; later calls read the flags when choosing their path.
      if (getContext() == null) {
         Registry.setFlags(new XmlElement[3]);
      }

      return result;
   }

   public static SignedReference parse(Node node) throws XmlException {
      boolean plain = Registry.getFlags() == null;
      SignedReference ref = new SignedReference();
      ref.setNode(node);
      String ns = node.getNamespaceURI();
      // The index passed to both child parsers is 1 only when the namespace equals strings[11],
      // ignoring case, and 0 in every other case.
      if (plain && ns == null) {
         ref.setIndex(0);
      } else if (ns.equalsIgnoreCase(strings[11]) && plain) {
         ref.setIndex(1);
      } else {
         ref.setIndex(0);
      }

      NamedNodeMap attributes = node.getAttributes();
      Node attribute = attributes.getNamedItem(strings[3]);
      // Node whose prefix becomes the local name prefix
      Node source = attribute;
      // The URI is read only when the strings[3] attribute exists, and the type only when
      // strings[9] exists; each value comes from a different attribute than the one tested.
      if (plain) {
         if (attribute != null) {
            ref.setUri(attributes.getNamedItem(strings[7]).getNodeValue());
         }

         source = attributes.getNamedItem(strings[9]);
         if (source != null) {
            ref.setType(attributes.getNamedItem(strings[2]).getNodeValue());
         }

         source = node;
      }

      // On the full path source is always the element itself, so the element's own prefix becomes
      // localName.
      String prefix = source.getPrefix();
      if (plain && prefix == null) {
         ref.setLocalName("");
      } else {
         ref.setLocalName(prefix + "");
      }

      NodeList children = node.getChildNodes();

      // Children with a null local name, such as text nodes, are skipped; a later matching child
      // overwrites an earlier one through the setters.
      for(int i = 0; i < children.getLength(); ++i) {
         String childName = children.item(i).getLocalName();
         if (plain && childName == null) {
            continue;
         }

         boolean matches = childName.equals(strings[5]);
         if (plain) {
            if (matches) {
               ref.setTransforms(Layout.parse(children.item(i), ref.getIndex()));
            }

            matches = children.item(i).getLocalName().equals(strings[8]);
         }

         if (matches) {
            ref.setDigestMethod(SignatureInfo.parse(children.item(i), ref.getIndex()));
         }

         // On the reduced path only the first child is examined, and it is parsed as a digest
         // method if its name equals strings[5].
         if (!plain) {
            break;
         }
      }

      return ref;
   }

   static {
      // Decodes the string table from two packed segments, each with its own key.
      String[] table = new String[12];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 5;
      int pos = -1;
      int key = 66;
      boolean secondSegment = false;

      // pos starts one before the chunk; each character is XORed with key ^ mask, and mask repeats
      // over seven values by position.
      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;

         do {
            int mask;
            switch(j % 7) {
               case 0:
                  mask = 70;
                  break;
               case 1:
                  mask = 115;
                  break;
               case 2:
                  mask = 109;
                  break;
               case 3:
                  mask = 84;
                  break;
               case 4:
                  mask = 86;
                  break;
               case 5:
                  mask = 30;
                  break;
               default:
                  mask = 43;
                  break;
            }

            chars[j] = (char)(chars[j] ^ (key ^ mask));
            ++j;
         } while(j < chars.length);

         table[count++] = new String(chars).intern();
         pos += chunkLength;
         // The character after a chunk gives the length of the next chunk. When a segment runs
         // out, the second one starts with a new key and a new first length, and the loop ends
         // after that.
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
         } else if (!secondSegment) {
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            pos = -1;
            key = 42;
            secondSegment = true;
         } else {
            break;
         }
      }

      strings = table;
      // elementName is the same suffix encode uses for the closing tag.
      elementName = strings[6];
   }
}
