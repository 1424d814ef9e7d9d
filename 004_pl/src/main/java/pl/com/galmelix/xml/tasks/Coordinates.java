/*
 * Holds one coordinate group of up to five optional child elements (page, stamp left, width,
 * bottom and height) and turns it to and from XML. decode walks the DOM children of a node,
 * matches each local name against entries of lookupNames, builds the matching child with that
 * type's own static decode and stores it through the setter. encodeXML writes a prefixed element,
 * then the encoded bytes of each child that is set, in a fixed order, then the tag name. All names
 * come from lookupNames, which the static initializer fills, and DataObject flags decide whether
 * children are read or written.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Coordinates extends NodeHolder {
 
      // class to store coordinates;
      // child nodes: Page, StampLeft, StampWidth, StampBottom, StampHeight
         
         private Page             page             =    null;
         private StampLeft       stampLeft        =    null;
         private StampWidth     stampWidth   =    null;
         private StampBottom        stampBottom            =    null;
         private StampHeight           stampHeight    = null;
         
            
         /**
          * A blank final, so it must be assigned in the static initializer; it takes
          * lookupNames[2] once the names are filled.
          */
         public static       final String   tagName;
   
         public byte[] encodeXML(String indent, String encoding) {
      
            // Read once per call, so every child below uses the same flag value even if DataObject
            // changes during the call.
            boolean enabled = DataObject.isEnabled();
            
            XmlWriter ps = new XmlWriter(indent, encoding);
            
            ps.writePrefixed(lookupNames[7], modified);
             
            // indent+"" hands each child the same indent text, so children are written at the
            // parent's indent rather than one level deeper.
            if (enabled && page != null) {ps.writeRawBytes(page.encodeXML(indent+"", encoding));}
            if (enabled && stampLeft != null) {ps.writeRawBytes(stampLeft.encodeXML(indent+"", encoding));}
            if (enabled && stampWidth != null) {ps.writeRawBytes(stampWidth.encodeXML(indent+"", encoding));}
            if (enabled && stampBottom != null) {ps.writeRawBytes(stampBottom.encodeXML(indent+"", encoding));}
            // Unlike the four children above, stampHeight is written whenever it is non-null,
            // whatever the enabled flag says.
            if (stampHeight != null) {ps.writeRawBytes(stampHeight.encodeXML(indent+"", encoding));}
            
            ps.writeOpenTag(tagName);
      
            return ps.getOutput();
         }


         public static Coordinates decode(Node aNode) throws XmlException
            {
               Coordinates chunk = new Coordinates();
               
               // When DataObject.isDisabled() is true, the loop breaks on its first pass, so no
               // child is decoded and every field stays null; the empty-children check below still
               // runs.
               boolean skipCheck = DataObject.isDisabled();
               
               chunk.setNode(aNode);
               
               NodeList children = aNode.getChildNodes();    	
            	NodeList childList = children;
               
               for (int i = 0; i < childList.getLength(); i++) {
            	
                  if (skipCheck) {
                     break;
                  }
            	         
                  // Nodes with no local name, such as text nodes, are passed over without error.
                  if(children.item(i).getLocalName() != null) {
            	
                     String decodedName = children.item(i).getLocalName();
         
                     // Names are tried in the order of indices 6, 5, 3, 4, 0; an element matching
                     // none is ignored, and a repeated element replaces the earlier value through
                     // its setter.
                     if(decodedName.equals(lookupNames[6])) {
            	       
                        
                        Page page = Page.decode(children.item(i));
                        
                        chunk.setPage(page);
                        
                     }
                     
                     else if(children.item(i).getLocalName().equals(lookupNames[5])) {
                  
                     
                        StampLeft stampLeft = StampLeft.decode(children.item(i));
                        
                        chunk.setStampLeft(stampLeft);
                                    	
                     }
                     
                     else if(children.item(i).getLocalName().equals(lookupNames[3])) {
                        
                        StampWidth stampWidth = StampWidth.decode(children.item(i));
                        
                        chunk.setStampWidth(stampWidth);
                                    	
                     }
                     
                     else if(children.item(i).getLocalName().equals(lookupNames[4])) {
                        
                        StampBottom stampBottom = StampBottom.decode(children.item(i));
                        
                        chunk.setStampBottom(stampBottom);
                                    	
                     }  
                           
                     else if(children.item(i).getLocalName().equals(lookupNames[0])) {
                        
                        StampHeight height = StampHeight.decode(children.item(i));
                        
                        chunk.setStampHeight(height);
                                    	
                     }
               
                  }      
               }
               
               // Thrown only when aNode has no child nodes at all; a node holding only whitespace
               // text passes this check even though no field gets set.
               if (children.getLength() == 0){
               
                  throw new XmlException(lookupNames[1]);    		
               
               }
               
               return chunk;
            
            }


         public Page getPage() {
            return this.page;
         }
   
         /**
          * Setters replace the field without checks; passing null clears it, and encodeXML then
          * leaves that child out.
          */
         public void setPage(Page page) {
            this.page = page;
         }
      
         public StampLeft getStampLeft() {		
            return this.stampLeft;		
         }
      
      
         public void setStampLeft(final StampLeft stampLeft) {		
            this.stampLeft = stampLeft;
         }
         	
         
         public StampWidth getStampWidth() {		
            return this.stampWidth;		
         }
         
         
         public void setStampWidth(final StampWidth width) {		
            this.stampWidth = width;
         }
         	
         
         public StampBottom getStampBottom() {		
            return this.stampBottom;		
         }
         
         
         public void setStampBottom(final StampBottom bottom) {		
            this.stampBottom = bottom;
         }  
         
         
         public StampHeight getStampHeight() {		
            return this.stampHeight;		
         }
         
         
         public void setStampHeight(final StampHeight height) {		
            this.stampHeight = height;
         }
   	   	
         /**
          * Seven values used in turn by unpack, by char index modulo 7.
          */
         private static final int[] KEY_TABLE = {87, 114, 67, 41, 100, 105, 96};
         
         private static final String[] lookupNames;
         
         static {
            // The second unpack starts at the count the first one returns, so the two calls fill
            // slots one after another without overlap.
            String[] names = new String[8];
            int count = 0;
            count = unpack("", 11, 10, names, count);
            count = unpack("", 4, 28, names, count);
            lookupNames = names;
            tagName = lookupNames[2];
         }
         
         // reads length-prefixed chunks (the first one has the given length) and
         // xors each char with the segment key and a rotating table value
         private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
            // The first chunk has length firstLength; each later chunk's length is the char just
            // before it. For example, if firstLength is 3, chars 0 to 2 are read, then the char at
            // 3 gives the next length and reading resumes at 4.
            int length = firstLength;
            int pos = 0;
            while (true) {
               // packed must hold at least length chars from pos, or substring throws
               // StringIndexOutOfBoundsException.
               char[] chars = packed.substring(pos, pos + length).toCharArray();
               for (int n = 0; n < chars.length; n++) {
                  // With key 10, char 0 is xored with 10 ^ 87 = 93, and with key 28 it is xored
                  // with 28 ^ 87 = 75; the table index wraps every seven chars.
                  chars[n] = (char) (chars[n] ^ (key ^ KEY_TABLE[n % 7]));
               }
               // Interned, so the equals checks in decode could also succeed by reference against
               // other interned copies.
               target[count++] = new String(chars).intern();
               pos += length;
               // Returning the advanced count lets the next call continue filling target where
               // this one stopped.
               if (pos >= packed.length()) {
                  return count;
               }
               length = packed.charAt(pos);
               pos++;
            }
         }
            
      }
