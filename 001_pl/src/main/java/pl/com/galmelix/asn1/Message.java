/*
 * Wraps an object identifier and an optional ANY trailer as an ASN.1 SEQUENCE, and both encode
 * methods write the SEQUENCE assembled in the constructor. A static block rebuilds seven string
 * constants from two character blocks, sets the tag to the universal SEQUENCE tag and creates one
 * shared MessageDecoder, which reads that tag back through tag(). Whether the trailer is encoded
 * and the getter fields are filled depends on what Strings.getNodes() returns at construction.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;

public class Message implements org.mozilla.jss.asn1.ASN1Value {
   /**
    * Built once in the constructor and written by both encode methods, so this decides the output,
    * not the header or trailer fields.
    */
   private org.mozilla.jss.asn1.SEQUENCE body;
   /**
    * The seven string constants are filled from the decoded array in the static block; the index
    * each one takes is fixed there, not by declaration order.
    */
   public static final String versionKey;
   public static final String nameKey;
   public static final String valueKey;
   public static final String footerKey;
   public static final String suffixKey;
   public static final String headerKey;
   public static final String tagName;
   /**
    * Stays null when the constructor sees non-null nodes, even though the header is still placed
    * in the body.
    */
   private org.mozilla.jss.asn1.OBJECT_IDENTIFIER header;
   private ANY trailer;
   /**
    * Universal SEQUENCE tag, shared with MessageDecoder through tag().
    */
   private static final org.mozilla.jss.asn1.Tag tag;
   /**
    * One MessageDecoder for all callers, created last in the static block after tag is set.
    */
   private static final MessageDecoder codec;
   
   public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getHeader() {
      return this.header;
   }
   
   public ANY getTrailer() {
      return this.trailer;
   }
   
   @Override
   public org.mozilla.jss.asn1.Tag getTag() {
      return Message.tag;
   }
   
   @Override
   public void encode(OutputStream outputStream) throws IOException {
      this.body.encode(outputStream);
   }
   
   @Override
   public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream outputStream) throws IOException {
      // Passes the caller's tag straight to the body, so an implicit tag replaces the SEQUENCE tag
      // in the output.
      this.body.encode(tag, outputStream);
   }
   
   /**
    * The header is always the body's first element. The trailer is appended (if non-null) and both
    * getter fields are set only when Strings.getNodes() returns null; otherwise the body holds the
    * header alone and getHeader() and getTrailer() return null.
    */
   public Message(org.mozilla.jss.asn1.OBJECT_IDENTIFIER header, ANY trailer) {
        pl.com.galmelix.xml.NodeBase[] nodes = Strings.getNodes();
        final pl.com.galmelix.xml.NodeBase[] checkedNodes = nodes;
        this.body = new org.mozilla.jss.asn1.SEQUENCE();
        this.body.addElement(header);
        if (checkedNodes == null) {
            if (trailer != null) {
                this.body.addElement(trailer);
            }
            this.header = header;
            this.trailer = trailer;
        }
   }
   
   public static MessageDecoder getCodec() {
        return Message.codec;
    }

    /**
     * Package-level access to the tag for MessageDecoder's tagMatch and default decode.
     */
    static org.mozilla.jss.asn1.Tag tag() {
        return Message.tag;
    }

    static {
        // decodes the string constants: every chunk is XOR-ed with a key and a position-dependent mask
        final String[] decoded = new String[7];
        // Shared across both blocks, so the second block's strings continue at the index where the
        // first block stopped.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 14;
        // Starts at -1 because the loop increments before reading; each later increment steps past
        // the length character that comes before each chunk.
        int position = -1;
        int key = 67;
        boolean secondBlock = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 110;
                        break;
                    }
                    case 1: {
                        mask = 37;
                        break;
                    }
                    case 2: {
                        mask = 78;
                        break;
                    }
                    case 3: {
                        mask = 53;
                        break;
                    }
                    case 4: {
                        mask = 122;
                        break;
                    }
                    case 5: {
                        mask = 74;
                        break;
                    }
                    default: {
                        mask = 4;
                        break;
                    }
                }
                // Each character is XOR-ed with key ^ mask, where the mask repeats every seven
                // characters; applying the same values again restores the input.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // For a first chunk of 14 characters, the chunk is substring(0, 14); position then
            // becomes 14, the character at 14 gives the next length L, and the next pass reads
            // substring(15, 15 + L).
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The first time the data runs out, the variables are reset below for the second
            // block; the second time, the loop ends.
            if (secondBlock) {
                break;
            }
            // the remaining constants come from a second block with its own key
            data = "";
            dataLength = "".length();
            chunkLength = 14;
            position = -1;
            key = 40;
            secondBlock = true;
        }
        // Indices follow the order the strings were decoded across both blocks, so changing either
        // block means re-mapping these assignments.
        footerKey = decoded[0];
        tagName = decoded[1];
        headerKey = decoded[2];
        nameKey = decoded[4];
        valueKey = decoded[5];
        versionKey = decoded[3];
        suffixKey = decoded[6];
        tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
        codec = new MessageDecoder();
    }
}
