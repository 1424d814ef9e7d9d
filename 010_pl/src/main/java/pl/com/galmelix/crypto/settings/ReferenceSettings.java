/*
 * Holds the canonicalization method and digest algorithm for a signature reference and converts
 * them to and from XML. fromXml starts from a default instance and overwrites each field whose
 * child element it finds. toXml writes the fields back as child elements inside a wrapping
 * element, skipping any that are null. Element names come from TAGS, filled once by the static
 * initializer, so reading and writing share the same names.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class ReferenceSettings extends XmlNodeBase {
   private SupportedDigestAlgorithm digestAlgorithm;
   /**
    * Set from TAGS[1] during class initialization; toXml writes this same name last.
    */
   public static final String REFERENCE_ROOT_TAG;
   private CanonicalizationMethods canonicalization;
   private String digestTag;
   /**
    * Decoded names: entries 0 and 3 name the child elements, and 2 and 1 are written by toXml
    * before and after them.
    */
   private static final String[] TAGS;
   private String canonicalizationTag;

   /**
    * These defaults stay in place for any child that fromXml does not find.
    */
   public ReferenceSettings() {
      this.canonicalizationTag = TAGS[0];
      this.digestTag = TAGS[3];
      this.canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
      this.digestAlgorithm = SupportedDigestAlgorithm.getDefault();
   }

   public static ReferenceSettings fromXml(Node node) {
      String[] flags = Settings.getFlags();
      ReferenceSettings r = new ReferenceSettings();
      NodeList children = node.getChildNodes();
      for (int index = 0; index < children.getLength(); index++) {
         String localName = children.item(index).getLocalName();
         // Non-element children, such as whitespace text, have no local name and are skipped.
         if (flags == null) {
            if (localName == null) {
               continue;
            }

            localName = children.item(index).getLocalName();
         }

         boolean matches = localName.equals(r.canonicalizationTag);
         if (flags == null) {
            if (matches) {
               // Only the first child node of the matching element supplies the text.
               String c14n = TransformBase.nodeText(children.item(index).getChildNodes().item(0));
               // fromAlgorithm reverses the toString form that toXml writes.
               r.setCanonicalization(CanonicalizationMethods.fromAlgorithm(c14n));
               continue;
            }

            matches = children.item(index).getLocalName().equals(r.digestTag);
         }

         if (matches) {
            String digestAlg = TransformBase.nodeText(children.item(index).getChildNodes().item(0));
            // The text must be the constant name that toXml writes with name().
            r.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(digestAlg));
         }

         if (flags != null) {
            break;
         }
      }

      return r;
   }

   public void setCanonicalization(CanonicalizationMethods canonicalization) {
      this.canonicalization = canonicalization;
   }

   public CanonicalizationMethods getCanonicalization() {
      return this.canonicalization;
   }

   public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
      this.digestAlgorithm = digestAlgorithm;
   }

   public SupportedDigestAlgorithm getDigestAlgorithm() {
      return this.digestAlgorithm;
   }

   /**
    * A null field writes no element, so it reads back as the default in fromXml.
    */
   public byte[] toXml(String nameSpace, String encoding) {
      String[] flags = Settings.getFlags();
      XmlWriter writer = new XmlWriter(nameSpace, encoding);
      writer.writePrefixed(TAGS[2], true);
      if (flags == null) {
         if (this.canonicalization != null) {
            writer.writePrefixed(this.canonicalizationTag, false);
            writer.write(this.canonicalization.toString());
            writer.writeOpenTag(this.canonicalizationTag);
         }
      }

      if (this.digestAlgorithm != null) {
         writer.writePrefixed(this.digestTag, false);
         writer.write(this.digestAlgorithm.name());
         writer.writeOpenTag(this.digestTag);
      }

      writer.writeOpenTag(TAGS[1]);
      return writer.toByteArray();
   }

   static {
      // Decodes the tag names; each entry after the first is preceded by its length.
      String[] tags = new String[4];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int partLength = 25;
      // Starting at -1 makes the increment at the loop top land on the first character.
      int position = -1;
      int key = 87;
      boolean secondBlock = false;

      while (true) {
         position++;
         char[] chars = data.substring(position, position + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 94;
               break;
            case 1:
               mask = 114;
               break;
            case 2:
               mask = 72;
               break;
            case 3:
               mask = 76;
               break;
            case 4:
               mask = 53;
               break;
            case 5:
               mask = 61;
               break;
            default:
               mask = 60;
               break;
            }

            // Each character is XORed with key combined with a mask that repeats every seven
            // positions.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         } while (++index < chars.length);

         tags[count++] = new String(chars).intern();
         position += partLength;
         if (position < dataLength) {
            // The character after a part gives the next part's length, and the increment at the
            // loop top then steps past it.
            partLength = data.charAt(position);
            continue;
         }

         if (secondBlock) {
            break;
         }

         // Once the first block is used up, a second block is decoded with its own first length
         // and key, and the loop then ends.
         data = "";
         dataLength = "".length();
         partLength = 10;
         position = -1;
         key = 24;
         secondBlock = true;
      }

      TAGS = tags;
      REFERENCE_ROOT_TAG = TAGS[1];
   }
}
