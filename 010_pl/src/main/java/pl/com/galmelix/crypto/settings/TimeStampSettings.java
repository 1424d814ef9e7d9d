/*
 * Holds the settings for requesting a timestamp: a server host, a policy, an authorisation switch
 * kept as text, and optional cipher settings. It moves these between XML, setters and a
 * TimeStampingProperties object. fromXml reads the authorisation from an attribute and the other
 * values from child elements, and toXml writes them back. toProperties and isAuthorisation each
 * turn the authorisation text into a boolean. Tag and attribute names come from TAGS, which the
 * static initializer decodes once and uses to set the three named tag constants.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class TimeStampSettings {
   /**
    * Assigned from TAGS[7] in the static initializer, so it is never null once the class is
    * loaded.
    */
   private static String POLICY_TAG;
   public static final String TIMESTAMP_ROOT_TAG;
   private static String HOST_TAG;
   private static final String[] TAGS;
   /**
    * Null means authorisation is on; only one specific value turns it off.
    */
   private String authorisation = null;
   /**
    * Optional; when it is set, toXml inserts its encrypted bytes into the output.
    */
   private CipherSettings protector = null;
   private String timeStampHost;
   private String policy;

   public CipherSettings getProtector() {
      return this.protector;
   }

   public void setProtector(CipherSettings protector) {
      this.protector = protector;
   }

   public String getPolicy() {
      return this.policy;
   }

   public void setPolicy(String policy) {
      this.policy = policy;
   }

   public String getTimeStampHost() {
      return this.timeStampHost;
   }

   public void setTimeStampHost(String timeStampHost) {
      this.timeStampHost = timeStampHost;
   }

   /**
    * When flags is null, the host element is always written, while the protector and policy are
    * left out if null. Authorisation becomes an attribute of the root element.
    */
   public byte[] toXml(String encoding) throws Exception {
      XmlWriter writer = new XmlWriter("", encoding);
      String[] flags = Settings.getFlags();
      writer.writeIndented(TAGS[0]);
      if (flags == null) {
         if (this.authorisation != null) {
            writer.writeAttribute(TAGS[2], this.authorisation);
         }

         writer.writeBlankLine(true);
         if (this.protector != null) {
            // The protector receives the same encoding. Its result goes through writeRawBytes, not
            // writeEscaped like the host and policy text.
            writer.writeRawBytes(this.protector.encrypt(encoding));
         }

         writer.writePrefixed(HOST_TAG, false);
         writer.writeEscaped(this.timeStampHost);
         writer.writeOpenTag(HOST_TAG);
      }

      if (this.policy != null) {
         writer.writePrefixed(POLICY_TAG, false);
         writer.writeEscaped(this.policy);
         writer.writeOpenTag(POLICY_TAG);
      }

      writer.writeOpenTag(TAGS[3]);
      return writer.getOutput();
   }

   /**
    * node must be an element, because DOM getAttributes returns null for other node types.
    */
   public static TimeStampSettings fromXml(Node node) throws XmlException {
      TimeStampSettings std = new TimeStampSettings();
      String[] flags = Settings.getFlags();
      NamedNodeMap attributes = node.getAttributes();
      Node authorisationNode = attributes.getNamedItem(TAGS[8]);
      Node parent = authorisationNode;
      if (flags == null) {
         if (authorisationNode != null) {
            std.setAuthorisation(attributes.getNamedItem(TAGS[8]).getNodeValue());
         }

         // When flags is null, the children are then read from the element itself, not from the
         // attribute node.
         parent = node;
      }

      NodeList children = parent.getChildNodes();
      for (int index = 0; index < children.getLength(); index++) {
         String localName = children.item(index).getLocalName();
         if (flags == null) {
            // Non-element children have no local name and are skipped.
            if (localName == null) {
               continue;
            }

            localName = children.item(index).getLocalName();
         }

         boolean matches = localName.equals(POLICY_TAG);
         if (flags == null) {
            if (matches) {
               // Only the first child node of the matching element supplies the text.
               Node value = children.item(index).getChildNodes().item(0);
               std.setPolicy(TransformBase.nodeText(value));
               continue;
            }

            matches = children.item(index).getLocalName().equals(HOST_TAG);
         }

         if (flags == null) {
            if (matches) {
               Node value = children.item(index).getChildNodes().item(0);
               std.setTimeStampHost(TransformBase.nodeText(value));
               continue;
            }

            matches = children.item(index).getLocalName().equals(TAGS[6]);
         }

         if (matches) {
            // The protector element is passed whole to CipherSettings.parse, not just its text.
            std.setProtector(CipherSettings.parse(children.item(index)));
         }

         if (flags != null) {
            break;
         }
      }

      return std;
   }

   /**
    * The policy is always copied. With a null authorisation, the result has authorisation on. Any
    * non-null value whose uppercase differs from TAGS[1] also turns it on, and a value equal to
    * TAGS[1] turns it off.
    */
   public TimeStampingProperties toProperties() {
      String[] flags = Settings.getFlags();
      TimeStampingProperties properties = new TimeStampingProperties();
      properties.setPolicy(this.policy);
      if (flags == null) {
         properties.setTimeStampHost(this.timeStampHost);
         if (this.authorisation != null) {
            if (this.authorisation.toUpperCase().equals(TAGS[1])) {
               properties.setAuthorisation(false);
               return properties;
            }

            properties.setAuthorisation(true);
            return properties;
         }
      }

      properties.setAuthorisation(true);
      return properties;
   }

   public void setAuthorisation(String authorisation) {
      this.authorisation = authorisation;
   }

   /**
    * Null gives true. Otherwise the value is uppercased and compared with TAGS[5], so a value
    * equal to it gives false and any other value gives true.
    */
   public boolean isAuthorisation() {
      String[] flags = Settings.getFlags();
      String value = this.authorisation;
      if (flags == null) {
         if (value == null) {
            return true;
         }

         value = this.authorisation.toUpperCase();
      }

      boolean matches = value.equals(TAGS[5]);
      if (flags == null) {
         if (matches) {
            return false;
         }

         matches = true;
      }

      return matches;
   }

   static {
      // Decodes the tag names; each entry after the first is preceded by its length.
      String[] tags = new String[9];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int partLength = 12;
      // Starting at -1 makes the increment at the loop top land on the first character.
      int position = -1;
      int key = 115;
      boolean secondBlock = false;

      while (true) {
         position++;
         char[] chars = data.substring(position, position + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 110;
               break;
            case 1:
               mask = 100;
               break;
            case 2:
               mask = 43;
               break;
            case 3:
               mask = 70;
               break;
            case 4:
               mask = 7;
               break;
            case 5:
               mask = 125;
               break;
            default:
               mask = 113;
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
         partLength = 6;
         position = -1;
         key = 74;
         secondBlock = true;
      }

      TAGS = tags;
      // These constants have to be assigned after TAGS is complete, since each one copies an entry
      // from it.
      TIMESTAMP_ROOT_TAG = TAGS[3];
      POLICY_TAG = TAGS[7];
      HOST_TAG = TAGS[4];
   }
}
