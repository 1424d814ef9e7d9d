/*
 * Models a record element that holds a header, options and signature, plus an optional checksum,
 * trailer and binding, and converts it between a DOM node and bytes. parse hands each child to the
 * matching part's parse method by local name, and toBytes writes the parts in a fixed order
 * between sectionName tags. The public static extrackFlag is shared with ItemList and read once at
 * the start of each call. When it is set, parsing stops after the first child and writing leaves
 * out the checksum and trailer. While BaseElement.flowState is nonzero, toBytes flips the flag
 * after each write, so successive calls alternate between the two modes.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseElement;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.fields.Binding;
import pl.com.galmelix.xml.fields.Checksum;
import pl.com.galmelix.xml.fields.Header;
import pl.com.galmelix.xml.fields.Options;
import pl.com.galmelix.xml.fields.Signature2;
import pl.com.galmelix.xml.fields.Trailer;

public class XmlRecord extends BaseElement {
   
    private Header header = null;
    private Options options = null;
    private Signature2 signature = null;
    private Binding binding = null;
    private Checksum checksum = null;
    private Trailer trailer = null;
    /**
     * Static, so one value governs every record and ItemList at once. It starts false.
     */
    public static boolean extrackFlag;

    public Binding getBinding() {
        return binding;
    }

    public void setBinding(Binding binding) {
        this.binding = binding;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public Signature2 getSignature() {
        return signature;
    }

    public void setSignature(Signature2 signature) {
        this.signature = signature;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Checksum getChecksum() {
        return checksum;
    }

    public void setChecksum(Checksum checksum) {
        this.checksum = checksum;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }

    /**
     * Header, options and signature are written unconditionally, so all three must be set before
     * calling; parse leaves any part it did not find as null.
     */
    public byte[] toBytes(String id, String ns) {
        // Taken once, so the flip at the end of this call does not change this call's own output.
        boolean flag = extrackFlag;
        ByteWriter bw = new ByteWriter(id, ns);
        bw.startElement(sectionName, separator);
        bw.append(this.header.toBytes(id + "", ns));
        bw.append(this.options.toBytes(id + "", ns));
        bw.append(this.signature.toBytes(id + "", ns));
        // Checksum and trailer are left out in flag mode, while the binding below is written in
        // both modes.
        if (!flag && this.checksum != null) {
            bw.append(this.checksum.toBytes(id, ns));
        }

        if (!flag && this.trailer != null) {
            bw.append(this.trailer.toBytes(id, ns));
        }

        if (this.binding != null) {
            bw.append(this.binding.toBytes(id + "", ns));
        }

        bw.endElement(sectionName);
        byte[] bytes = bw.getBytes();
        // Example: with the flag false, this call writes the checksum and then sets the flag true,
        // so the next record and any ItemList written after it take the reduced mode until another
        // call flips it back.
        if (BaseElement.flowState != 0) {
            extrackFlag = !flag;
        }
        return bytes;
    }


    /**
     * Pieces built once at class load: parse matches child names against indexes 1, 2, 3, 5, 6 and
     * 7, and indexes 0 and 4 frame the error message.
     */
    private static final String[] strings = {
        /* 0 */ decodeString(decodeChars("")),
        /* 1 */ decodeString(decodeChars("")),
        /* 2 */ decodeString(decodeChars("")),
        /* 3 */ decodeString(decodeChars("")),
        /* 4 */ decodeString(decodeChars("")),
        /* 5 */ decodeString(decodeChars("")),
        /* 6 */ decodeString(decodeChars("")),
        /* 7 */ decodeString(decodeChars("")),
    }; 
    public static String sectionName = decodeString(decodeChars(""));

    /**
     * Reads the record's own attributes through readNode, then checks each child's name against
     * the known parts in turn and stops at the first match.
     */
    public static XmlRecord parse(Node node) throws XmlException {
        boolean flag = extrackFlag;
        try {
            XmlRecord record = new XmlRecord();
            record.readNode(node);

            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                String name = children.item(i).getLocalName();
                // In this mode only the first child node is looked at, and it can set nothing but
                // the binding.
                if (flag) {
                    // with extrackFlag set only the first child is examined
                    if (name.equals(strings[5])) {
                        record.setBinding(Binding.parse(children.item(i)));
                    }
                    break;
                }
                if (name == null) {
                    continue;
                }
                
                // Because strings[5] is checked here before any other name, a child with that name
                // is always parsed as a Header in normal mode.
                if (name.equals(strings[5])) { 
                    record.setHeader(Header.parse(children.item(i)));
                    continue;
                } 
                
                if (children.item(i).getLocalName().equals(strings[7])) {
                    record.setOptions(Options.parse(children.item(i)));
                    continue;
                } 
                
                if (children.item(i).getLocalName().equals(strings[3])) {
                    record.setSignature(Signature2.parse(children.item(i)));
                    continue;
                } 
                
                if (children.item(i).getLocalName().equals(strings[1])) {
                    // If a name appears twice, the later child's result replaces the earlier one
                    // through the setter.
                    record.setChecksum(Checksum.parse(children.item(i)));                 
                    continue;
                } 
                
                if (children.item(i).getLocalName().equals(strings[6])) {
                    record.setTrailer(Trailer.parse(children.item(i)));
                    continue;
                }  
                
                if (children.item(i).getLocalName().equals(strings[2])) {
                    record.setBinding(Binding.parse(children.item(i)));  
                } 
            }

            return record;
        } catch (Exception e) {
            throw new XmlException(strings[0] + sectionName + strings[4]);
        }
    }

    
    
    
    
    /**
     * Copies the string into a new char array. Only a one-character string is changed, by XOR with
     * the single key.
     */
    private static char[] decodeChars(String encodedString)
  {
    char[] key = { 't' };
    char[] encodedChars = encodedString.toCharArray();
     // single-character strings carry an extra mask on their only character
     if (encodedChars.length == 1)
     {
       encodedChars[0] = ((char)(encodedChars[0] ^ key[0]));
     }
     
    return encodedChars;
  }
  
  /**
   * XORs each character in place with keys[index % 5] and interns the result, so index 6, for
   * example, takes keys[1].
   */
  private static String decodeString(char[] stringChars) {
    char[] keys = { 15, 34 , 

              88, 14 , 116 };
    char[] chars = stringChars;
    for (int index = 0; index < chars.length; ++index) {

      switch (index % 5) { 
      case 0: 
        chars[index] = ((char)(chars[index] ^ keys[0]));
        break;
      case 1:
        chars[index] = ((char)(chars[index] ^ keys[1]));
        break;
      case 2:
        chars[index] = ((char)(chars[index] ^ keys[2]));
        break;
      case 3:
        chars[index] = ((char)(chars[index] ^ keys[3]));
        break;
      default:
        chars[index] = ((char)(chars[index] ^ keys[4])); 
      }
    }

    return new String(chars).intern();
  }
}
