/*
 * Represents an element whose text holds a boolean flag. decode checks that the node's local name
 * equals lookupNames[4], reads the first child's text through XmlSerializer.passThrough, stores it
 * as the text value and sets value2 by a case-insensitive match with lookupNames[1]. encodeXML
 * hands tagName to the inherited build, and setValue(boolean) keeps the flag and its text in step.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class DataEmbedding extends TransformBase {
      // element holding a boolean flag and its text value
   		
   		
   	   private boolean value2 = false;			
         	
         public boolean isTrue() {
            return value2;
         }
         
            
         public static       final String   tagName;
   
         public byte[] encodeXML(String indent, String encoding) {
          
            return build(tagName, indent, encoding);
         }

         public static DataEmbedding decode(Node aNode) throws XmlException
            {	
               // True when DataObject.isEnabled() returns true, which changes the handling of an
               // empty element and the text kept after parsing.
               boolean skipCheck = DataObject.isEnabled();
               
               // A node whose local name differs falls through to the XmlException thrown with
               // lookupNames[2].
               if(aNode.getLocalName().equals(lookupNames[4])) {
               
                  DataEmbedding value = new DataEmbedding();
                  
                  value.setNode(aNode);
                  
                  Node firstChild = aNode.getChildNodes().item(0);
                  
                  // An element with no children returns early with lookupNames[3] as its text and
                  // value2 left false.
                  if(skipCheck && firstChild == null) {value.setValue(lookupNames[3]); return value;}
               
                  String decodedValue = XmlSerializer.passThrough(firstChild.getNodeValue());
                  
                  value.setValue(decodedValue);
                  
                  // Case is ignored here, so value2 is true only when the text matches
                  // lookupNames[1] apart from case.
                  value.value2 = decodedValue.equalsIgnoreCase(lookupNames[1]);
                  
                  // value2 has already been computed from the parsed text, so here the flag keeps
                  // the parsed result while the text value is replaced.
                  if(!skipCheck) {value.setValue(lookupNames[3]);}
               
                  return value;
               
               }
               
               throw new XmlException(lookupNames[2]);                                                                                                         
            }
      
      
         public DataEmbedding() {}
      
      
         public DataEmbedding(boolean isTrue) {
            setValue(isTrue);
         }
      
      
         public void setValue(boolean isTrue) {
			
            value2 = isTrue;
    		    
            // Boolean.toString gives "true" or "false", so the text always agrees with value2.
            value = Boolean.toString(isTrue);
         }
      
      
         /**
          * Seven values cycled by unpack as chars advance, for example key 57 with entry 106 gives
          * a mask of 83.
          */
         private static final int[] KEY_TABLE = {106, 28, 24, 127, 91, 45, 66};
         
         private static final String[] lookupNames;
         
         static {
            // Five slots, filled in turn by the two unpack calls; tagName takes slot 0 afterwards.
            String[] names = new String[5];
            int count = 0;
            count = unpack("", 13, 57, names, count);
            count = unpack("", 5, 97, names, count);
            lookupNames = names;
            tagName = lookupNames[0];
         }
         
         // reads length-prefixed chunks (the first one has the given length) and
         // xors each char with the segment key and a rotating table value
         private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
            int length = firstLength;
            int pos = 0;
            while (true) {
               char[] chars = packed.substring(pos, pos + length).toCharArray();
               for (int n = 0; n < chars.length; n++) {
                  // Each char is xored with the segment key combined with table entry n % 7, so
                  // applying the same mask again restores the char.
                  chars[n] = (char) (chars[n] ^ (key ^ KEY_TABLE[n % 7]));
               }
               target[count++] = new String(chars).intern();
               pos += length;
               if (pos >= packed.length()) {
                  return count;
               }
               length = packed.charAt(pos);
               pos++;
            }
         }
      }
