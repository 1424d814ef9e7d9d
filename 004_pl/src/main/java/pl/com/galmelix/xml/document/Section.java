package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends NodeHolder {

	public static final String TAG_NAME;
	
   private Header header = null;

   private Block footer = null;

   private ArrayList<CertificateHolder> entries = new ArrayList<CertificateHolder>();

   public Header getHeader() {
      return header;
   }

   public void setHeader(Header header) {
      this.header = header;
   }

   public Block getFooter() {
      return footer;
   }

   public void setFooter(Block footer) {
      this.footer = footer;
   }

   public ArrayList<CertificateHolder> getEntries() {
      return entries;
   }

   public void setEntries(ArrayList<CertificateHolder> entries) {
      this.entries = entries;
   }

   public void addEntry(CertificateHolder entry) {
      entries.add(entry);
   }

   public byte[] toBytes(String indent, String newLine) {
      XmlWriter writer = new XmlWriter(indent, newLine);
      String dflt = TrivialSignedElement.getDefaultKey();
      writer.writePrefixed(Defaults.getPrefix() + STRINGS[2], modified); //$NON-NLS-1$
      if (dflt == null && entries != null && entries.size() > 0) {
         for (CertificateHolder certificate : entries) {
            writer.writeRawBytes(certificate.toBytes(indent + "", newLine)); //$NON-NLS-1$
         }
      } else if (dflt == null && footer != null) {
         writer.writeRawBytes(footer.toBytes(indent + "", newLine)); //$NON-NLS-1$
      } else if (header != null) {
         writer.writeRawBytes(header.toBytes(indent + "", newLine)); //$NON-NLS-1$
      }
      writer.writeOpenTag(Defaults.getPrefix() + STRINGS[3]); //$NON-NLS-1$
      return writer.getOutput();
   }

   public static Section parse(Node node) throws XmlException {
      Section section = new Section();
      String dflt = TrivialSignedElement.getDefaultKey();
      section.setNode(node);
      NodeList nodes = node.getChildNodes();
      for (int i = 0; dflt == null && i < nodes.getLength(); i++) {
         if (nodes.item(i).getLocalName() == null && dflt == null)
            continue;
         boolean b = nodes.item(i).getLocalName().equals(STRINGS[0]);
         if (dflt != null || b) {
            CertificateHolder certificate = CertificateHolder.parse(nodes
                  .item(i));
            section.getEntries().add(certificate);
         }
         b = nodes.item(i).getLocalName().equals(STRINGS[1]);
         if (dflt != null || b) {
            Block block = Block.parse(nodes.item(i));
            section.setFooter(block);
         }
         b = nodes.item(i).getLocalName().equals(STRINGS[5]);
         if (dflt != null || b) {
            Header header = Header.parse(nodes.item(i));
            section.setHeader(header);
         }
      }
      if (nodes.getLength() == 0)
         throw new XmlException(STRINGS[4]); //$NON-NLS-1$
      return section;
   }

   private static final String[] STRINGS;

   static {
      String[] strings = new String[6];
      int count = decodeStrings("", '\u000f', 61, strings, 0);
      decodeStrings("", '%', 127, strings, count);
      STRINGS = strings;
      TAG_NAME = STRINGS[3];
   }

   // Unpacks length-prefixed segments, each XOR-ed with the key and a seven-step mask.
   private static int decodeStrings(String packed, int firstLength, int key, String[] out, int count) {
      int start = 0;
      int length = firstLength;
      while (true) {
         char[] chars = packed.substring(start, start + length).toCharArray();
         int n = 0;
         do {
            int mask;
            switch (n % 7) {
            case 0:
               mask = 100;
               break;
            case 1:
               mask = 9;
               break;
            case 2:
               mask = 19;
               break;
            case 3:
               mask = 56;
               break;
            case 4:
               mask = 43;
               break;
            case 5:
               mask = 67;
               break;
            default:
               mask = 16;
               break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
         } while (n < chars.length);
         out[count++] = new String(chars).intern();
         start += length;
         if (start >= packed.length())
            return count;
         length = packed.charAt(start);
         start++;
      }
   }
              
   }
