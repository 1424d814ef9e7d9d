/*
 * Holds one element's first child value as the inherited header, with parse to read it from a DOM
 * node and encrypt to write it through the inherited encodeWith. parse declares plain Exception
 * rather than the XmlException used by the sibling classes. The name check uses entry 0, which is
 * also TAG_NAME, while encrypt writes with entry 2. The static initializer must fill STRINGS
 * before any of these run.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class KeyValue extends BaseCipher {


    public static final String TAG_NAME;

    public KeyValue(){
   	 
    }

    /**
     * Stores the string straight into the inherited header, leaving no DOM node attached.
     */
    public KeyValue(String str){
   	 super.header = str;
    }
    
    public static KeyValue parse(Node node) throws Exception {
   	 
   	 
   	 // A mismatched local name raises a plain Exception whose message is table entry 1.
   	 if(!node.getLocalName().equals(STRINGS[0])) 
   		 throw new Exception(STRINGS[1]);
   	 
   	 KeyValue keyValue = new KeyValue();
   	 keyValue.setNode(node);
   	 
   	
   	 // catch (Exception) also catches unchecked exceptions raised while reading the first child,
   	 // but rethrow hands back the same object, so callers see the original exception.
   	 try {
   		Node child = node.getChildNodes().item(0);
   		if(child != null){
   		keyValue.setHeader(DomSerializer.identity(child.getNodeValue()));
   		}else{
   			keyValue.setHeader("");
   		}
		} catch (Exception e) {
			throw rethrow(e);
		}
   	 
   	 
   	 return keyValue;
    }

	public byte[] encrypt(String context, String encoding) {
		// Uses entry 2 for encoding, not TAG_NAME, and returns encodeWith's bytes unchanged.
		return encodeWith(STRINGS[2],context,encoding);
	}

    private static Exception rethrow(Exception e) {
        return e;
    }
    static {
        // Decodes the string table: each segment is XORed with a position-dependent key.
        String[] outStrings = new String[3];
        // The first segment is 11 chars long, and every later segment length is read from the char
        // just after the previous segment.
        int count = 0, index = -1, charLength = ""
                .length(), segmentLength = 11;
        String s = ""
                ;
        outer:
        for (; ; ) {
            index             ++;
            String in = s.substring(index, index + segmentLength);
            char[] chars;
            int length2 = (chars = in.toCharArray()).length;
            for (int i = 0; i < length2; i ++) {
                // Cases 4 and 5 XOR the base with the same char, so positions 4 and 5 of every
                // seven-char cycle share one key.
                int key = "W"
                        .charAt(0);
                switch (i % 7) {
                    case 0:
                        key ^= "\027"
                                .charAt(0);
                        break;
                    case 1:
                        key ^= "`"
                                .charAt(0);
                        break;
                    case 2:
                        key ^= "X"
                                .charAt(0);
                        break;
                    case 3:
                        key ^= "N"
                                .charAt(0);
                        break;
                    case 4:
                        key ^= "S"
                                .charAt(0);
                        break;
                    case 5:
                        key ^= "S"
                                .charAt(0);
                        break;
                    default:
                        key ^= "\021"
                                .charAt(0);
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            String out = new String(chars).intern();
            outStrings[count++] = out;
            if ((index += segmentLength) >= charLength)
                break outer;
            segmentLength = s.charAt(index);
        }
        STRINGS = outStrings;
        // TAG_NAME reads entry 0 through the qualified class name, because STRINGS is declared
        // below this block.
        TAG_NAME = KeyValue.STRINGS[0];
    }
    private static final String STRINGS[];

}
