/*
 * A SAX filter that forwards events downstream unchanged, except for the text of a marked element.
 * Capture begins when a start element's qualified name and attribute value match entries of
 * xmlNames, and ends at an end element named by xmlNames[3]. Captured text is kept as copied
 * chunks and replayed at that end tag. Once it passes spillSize characters it goes to a file from
 * FileLocator, and downstream receives only the locator's string.
 */
package pl.com.galmelix.xml;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

class SpoolingXmlHandler extends XMLFilterImpl {
   /**
    * Index 0 is the attribute read, 1 and 2 the element name and attribute value that start
    * capture, and 3 the element name that ends it.
    */
   private static final String[] xmlNames;
   final XmlConverter converter;
   private ArrayList buffers = new ArrayList();
   private int bufferedLength = 0;
   private FileLocator spill = null;
   private OutputStreamWriter writer = null;
   private boolean capturing = false;
   private boolean spilled = false;
   /**
    * When false, text past the threshold is dropped, but the spill location is still reported
    * downstream.
    */
   private boolean keepOnDisk = true;
   /**
    * Counted in characters, not bytes: 1048576 is 1024 × 1024.
    */
   private static final int spillSize = 1048576;

   public SpoolingXmlHandler(XmlConverter stylesheet, XMLReader xReader, boolean asFile) {
      super(xReader);
      this.converter = stylesheet;
      this.keepOnDisk = asFile;
   }

   public boolean isSpilled() {
      return this.spilled;
   }

   @Override
   public void startElement(String u, String ln, String qn, Attributes attrs) throws SAXException {
      String encr = attrs.getValue(xmlNames[0]);
      if(xmlNames[1].equals(qn) && encr != null && xmlNames[2].equals(encr)) {
         this.capturing = true;
      }

      // Buffered chunks are discarded at every element start, so only text after the latest start
      // tag is replayed at the end tag.
      this.buffers.clear();
      super.startElement(u, ln, qn, attrs);
   }

   @Override
   public void characters(char[] ch, int start, int length) throws SAXException {
      try {
         if(!this.capturing) {
            super.characters(ch, start, length);
            return;
         }

         // once spilled, further text goes straight to the file
         if(this.spill != null) {
            if(this.keepOnDisk) {
               this.writer.write(ch, start, length);
            }
            return;
         }

         // SAX parsers may reuse ch after the call returns, so the range is copied before being
         // kept.
         char[] cArr = new char[length];
         for(int i = 0; i < length; ++i) {
            cArr[i] = ch[start + i];
         }

         this.buffers.add(cArr);
         this.bufferedLength += length;
         // buffered text grew too large: move it to a file
         if(this.bufferedLength > spillSize) {
            this.spilled = true;
            this.spill = new FileLocator(1);
            if(this.keepOnDisk) {
               if(this.writer == null) {
                  this.writer = new OutputStreamWriter(new FileOutputStream(this.spill.getFile()));
               }

               Iterator iter = this.buffers.iterator();
               while(iter.hasNext()) {
                  char[] b = (char[])iter.next();
                  this.writer.write(b);
               }
            }

            // From here on, text skips the buffers and goes through the spill branch above.
            this.buffers.clear();
            this.bufferedLength = 0;
         }
      } catch (Exception ex) {
         throw new SAXException(ex);
      }
   }

   @Override
   public void endElement(String u, String ln, String qn) throws SAXException {
      try {
         if(this.capturing && xmlNames[3].equals(qn)) {
            this.capturing = false;
            if(this.spill != null) {
               if(this.keepOnDisk) {
                  // The file is flushed and closed before its location is sent, so it is complete
                  // when downstream sees it.
                  this.writer.flush();
                  this.writer.close();
                  this.writer = null;
               }

               // the spill file's description replaces the element text
               char[] location = this.spill.toString().toCharArray();
               super.characters(location, 0, location.length);
               // Clearing spill lets the next capture start in memory, while spilled stays true,
               // so isSpilled reports whether any capture spilled.
               this.spill = null;
            } else {
               Iterator iter = this.buffers.iterator();
               while(iter.hasNext()) {
                  char[] chunk = (char[])iter.next();
                  super.characters(chunk, 0, chunk.length);
               }
            }
         }

         super.endElement(u, ln, qn);
      } catch (Exception ex) {
         throw new SAXException(ex);
      }
   }

   static {
      String[] decoded = new String[4];
      int count = 0;
      // two packed runs of length-prefixed, xor-masked chunks
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 8;
      int salt = 15;
      boolean lastRun = false;
      int pos = -1;

      // Each pass decodes one chunk, XORing each character with salt combined with a mask that
      // cycles every seven characters; decoded holds at most four chunks.
      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 32;
               break;
            case 1:
               mask = 45;
               break;
            case 2:
               mask = 19;
               break;
            case 3:
               mask = 75;
               break;
            case 4:
               mask = 71;
               break;
            case 5:
               mask = 110;
               break;
            default:
               mask = 42;
            }

            chars[index] = (char)(chars[index] ^ (salt ^ mask));
            ++index;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         pos += chunkLength;
         // pos now sits on a character holding the next chunk's length, and the ++pos at the loop
         // top skips past it.
         if(pos < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if(lastRun) {
            break;
         }

         // After the first run ends, the same loop decodes a second packed run with its own
         // first-chunk length and salt.
         packed = "";
         packedLength = packed.length();
         chunkLength = 10;
         pos = -1;
         salt = 46;
         lastRun = true;
      }

      xmlNames = decoded;
   }
}
