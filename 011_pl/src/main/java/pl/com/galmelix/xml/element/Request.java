package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Request extends XmlNodeBase
{
   private List<Page>     items   = new ArrayList<Page>();
   private ColumnList     trailer = null;
   private Header header  = null;
   public static final String TAG_NAME;
   private static final String[] strings;
   
   public Header getHeader()
   {
      return this.header;
   }
   
   public void setHeader(final Header header)
   {
      this.header = header;
   }
   
   public byte[] toBytes(final String namespace, final String prefix)
   {
      final XmlWriter xmlWriter = new XmlWriter(namespace, prefix);
      xmlWriter.writePrefixed(Request.strings[5], this.valid);
      boolean b = Flags.isDisabled();
      for (final Page page : this.items) {
         xmlWriter.writeRawBytes(page.serialize(new StringBuilder().append(namespace).append("").toString(), prefix));
         // without the flag only the first item is written and the element is not closed
         if (!b) {
            return xmlWriter.getOutput();
         }
      }
      if (this.header != null) {
         xmlWriter.writeRawBytes(this.header.toBytes(namespace, prefix));
      }
      xmlWriter.writeOpenTag(Request.strings[4]);
      return xmlWriter.getOutput();
   }
   
   public static Request parse(final Node node) throws XmlException {
      final Request request = new Request();
      request.setNode(node);
      boolean disabled = Flags.isDisabled();
      final NodeList childNodes = node.getChildNodes();
      int i = 0;
      // child elements are only read while the flag is set
      while (i < childNodes.getLength() && disabled) {
         final String localName = childNodes.item(i).getLocalName();
         if (localName != null) {
            if (localName.equals(Request.strings[2])) {
               final Page page = Page.parse(childNodes.item(i));
               request.items.add(page);
            }
            else if (localName.equals(Request.strings[0])) {
               request.setTrailer(ColumnList.parse(childNodes.item(i)));
            }
            else if (localName.equals(Request.strings[1])) {
               request.setHeader(Header.parse(childNodes.item(i)));
            }
         }
         ++i;
      }
      try {
         if (childNodes.getLength() == 0) {
            throw new XmlException(Request.strings[3]);
         }
         return request;
      }
      catch (XmlException ex10) {
         throw rethrow(ex10);
      }
   }
   
   public List<Page> getItems() {
      return this.items;
   }
   
   public ColumnList getTrailer() {
      return this.trailer;
   }
   
   public void setItems(final List<Page> items) {
      this.items = items;
   }
   
   public void setTrailer(final ColumnList trailer) {
      this.trailer = trailer;
   }
   
   private static XmlException rethrow(final XmlException ex) {
      return ex;
   }
   
   static {
      // the names are stored XOR-encoded in two packed parts, each part with its own key
      final String[] decoded = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\r';
      int key = 36;
      boolean lastPart = false;
      int pos = -1;
      while (true) {
         pos++;
         final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 116;
                  break;
               case 1:
                  mask = 40;
                  break;
               case 2:
                  mask = 36;
                  break;
               case 3:
                  mask = 38;
                  break;
               case 4:
                  mask = 98;
                  break;
               case 5:
                  mask = 106;
                  break;
               default:
                  mask = 103;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }
         if (lastPart) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         segmentLength = '\u000e';
         pos = -1;
         key = 119;
         lastPart = true;
      }
      strings = decoded;
      TAG_NAME = Request.strings[4];
   }
}
