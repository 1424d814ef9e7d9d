/*
 * Holds one of four time variants (user, system, timestamp or signing) and records which one is
 * current in `type`, which the setters and `decode` update and `encodeXML` reads to pick the
 * encoder. `decode` walks the DOM children of a node and builds the matching variant. `encodeXML`
 * writes a prefixed element, the selected variant's own XML, then a closing tag. Both methods do
 * their work only while the `DataObject` flags allow it. The element-name table is filled once by
 * `unpack` in the static initializer, before any of this runs.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeSource
      extends NodeHolder
{
   private UserTime userTime = null;
   private SystemTime systemTime = null;
   private TimeStampTime timeStampTime = null;
   private SigningTime signingTime = null;
   /**
    * Defaults to USER_TYPE, so a fresh holder encodes through `userTime`.
    */
   private int type = USER_TYPE;

   public static final int USER_TYPE = 0;
   public static final int SYSTEM_TYPE = 1;
   public static final int TIMESTAMP_TYPE = 2;
   public static final int SIGNING_TYPE = 3;

   public SystemTime getSystemTime()
   {
      return systemTime;
   }

   public void setSystemTime(SystemTime systemTime)
   {
      this.systemTime = systemTime;
      type = SYSTEM_TYPE;
   }

   public TimeStampTime getTimeStampTime()
   {
      return timeStampTime;
   }

   public void setTimeStampTime(TimeStampTime timeStampTime)
   {
      // When disabled, the value is not stored but the type still switches. When enabled, a null
      // argument is stored but leaves the previous type in place.
      if (!DataObject.isDisabled()) {
         this.timeStampTime = timeStampTime;
         if (this.timeStampTime == null) return;
      }
      type = TIMESTAMP_TYPE;
   }

   public int getType()
   {
      return type;
   }

   public void setType(int type)
   {
      // Not range-checked; a value outside 0–3 matches no case in `encodeXML`, so only the outer
      // element is written.
      this.type = type;
   }

   public UserTime getUserTime()
   {
      return userTime;
   }

   public void setUserTime(UserTime userTime)
   {
      // Same rule as `setTimeStampTime`: null keeps the old type unless disabled.
      if (!DataObject.isDisabled()) {
         this.userTime = userTime;
         if (this.userTime == null) return;
      }
      type = USER_TYPE;
   }

   public byte[] encodeXML(String ns, String prefix)
   {
      XmlWriter w = new XmlWriter(ns, prefix);
      boolean disabled = DataObject.isDisabled();
      w.writePrefixed(elementNames[0], modified);
      if (!disabled) {
         // Dispatches on `type` alone, so the field for that type must be non-null.
         switch (getType()) {
            case  USER_TYPE:
               w.writeRawBytes(userTime.encodeXML(ns +"", prefix));
               break;
            case  SYSTEM_TYPE:
               w.writeRawBytes(systemTime.encodeXML(ns +"", prefix));
               break;
            case  TIMESTAMP_TYPE:
               w.writeRawBytes(timeStampTime.encodeXML(ns +"", prefix));
               break;
            case  SIGNING_TYPE:
               w.writeRawBytes(signingTime.encodeXML(ns +"", prefix));
               break;
         }
         // Closes with entry 4 of the table, the same string published as `label`.
         w.writeOpenTag(elementNames[4]);
      }
      return w.getOutput();
   }

   public static TimeSource decode(Node node)
         throws XmlException
   {
      TimeSource holder = new TimeSource();
      holder.setNode(node);

      boolean enabled = DataObject.isEnabled();


      NodeList children = node.getChildNodes();

      // only the first child with a known name is decoded
      for (int i = 0; i < children.getLength(); i++) {
         // When decoding is not enabled, no child is read and the holder keeps USER_TYPE with no
         // variant set.
         if (!enabled) break;
         String localName = children.item(i).getLocalName();
         if (localName == null) continue;
         if (localName.equals(elementNames[6])) {
            SystemTime systemTime = SystemTime.decode(children.item(i));
            holder.setSystemTime(systemTime);
            // Forces the type even in cases where a setter returned early.
            holder.setType(SYSTEM_TYPE);
            break;
         }
         else if (children.item(i).getLocalName().equals(elementNames[5])) {
            UserTime userTime = UserTime.decode(children.item(i));
            holder.setUserTime(userTime);
            holder.setType(USER_TYPE);
            break;
         }
         else if (children.item(i).getLocalName().equals(elementNames[1])) {
            TimeStampTime timeStampTime = TimeStampTime.decode(children.item(i));
            holder.setTimeStampTime(timeStampTime);
            holder.setType(TIMESTAMP_TYPE);
            break;
         }
         else if (children.item(i).getLocalName().equals(elementNames[2])) {
            SigningTime signingTime = SigningTime.decode(children.item(i));
            holder.setSigningTime(signingTime);
            holder.setType(SIGNING_TYPE);
            break;
         }
      }
      // Checked after the loop, so only a node with no children at all fails; unmatched children
      // still yield a holder with the default type.
      if (children.getLength() == 0) throw new XmlException(elementNames[3]);
      return holder;
   }

   public SigningTime getSigningTime()
   {
      return signingTime;
   }

   public void setSigningTime(SigningTime signingTime)
   {
      // Unlike user and timestamp, a null argument still switches the type.
      this.signingTime = signingTime;
      type = SIGNING_TYPE;
   }

   private static final String[] elementNames;
   public static final String label;
   static {
      String[] names = new String[7];
      // `unpack` returns the next free slot, so the second block continues filling `names` where
      // the first stopped.
      int count = unpack("", '\n', 39, names, 0);
      unpack("", '\b', 126, names, count);
      elementNames = names;
      label = elementNames[4];
   }

   // Names are stored as length-prefixed segments, each XORed with the block key and a 7-step table.
   private static int unpack(String packed, int firstLength, int key, String[] names, int count)
   {
      // Only the first segment's length is passed in; each later length is the char stored right
      // after the previous segment.
      int length = firstLength;
      // Starts at -1 so the first increment lands on 0; on later passes the increment steps over
      // the length char.
      int pos = -1;
      do {
         pos++;
         char[] chars = packed.substring(pos, pos + length).toCharArray();
         int k = 0;
         do {
            int mask;
            switch (k % 7) {
               case 0 : mask = 81; break;
               case 1 : mask = 74; break;
               case 2 : mask = 90; break;
               case 3 : mask = 110; break;
               case 4 : mask = 55; break;
               case 5 : mask = 91; break;
               default : mask = 65; break;
            }
            // The mask is the block key XORed with the table entry for `k % 7`; for example k = 8
            // uses entry 1 (74).
            chars[k] = (char) (chars[k] ^ (key ^ mask));
            k++;
         } while (k < chars.length);
         // Interned so the names can be compared by reference as well as by `equals`.
         names[count++] = new String(chars).intern();
         pos += length;
         if (pos < packed.length()) length = packed.charAt(pos);
      } while (pos < packed.length());
      return count;
   }
}
