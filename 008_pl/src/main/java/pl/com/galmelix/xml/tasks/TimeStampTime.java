/*
 * Represents a single time value element. decode reads it from a DOM node after checking the
 * node's local name, and encodeXML turns the stored value back into bytes through the inherited
 * buildSignedElement. The element names and the error message both come from a three-entry table
 * built once in the static initialiser.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.types.ValueElement;
import pl.com.galmelix.xml.DomSerializer;

public class TimeStampTime 
   extends ValueElement
{
   /**
    * Holds entry 0 of the name table, the name that encodeXML passes to buildSignedElement.
    */
   public static final String elementName;
   
   public byte[] encodeXML(String namespace, String prefix) {
    
        return buildSignedElement( tagNames[0],         
                            namespace, prefix );
   }
     
   public static TimeStampTime decode(Node root)
        throws XmlException
   {
        // The node's local name must equal entry 1. Otherwise decoding fails, with entry 2 as the
        // exception message.
        if ( root.getLocalName().equals(tagNames[1]) ) 
        {
            TimeStampTime data = new TimeStampTime();
            data.readAttributes(root);
            // Only the first child node is read, and its node value passes through
            // DomSerializer.identity. An element with no children gets an empty string instead of
            // null.
            Node value = root.getChildNodes().item(0);
            if ( value != null )
                data.setValue( 
                    DomSerializer.identity( 
                        value.getNodeValue() ) );
            else
                data.setValue("");
            return data;
        }
        else throw new XmlException(tagNames[2]);
   }

   private static final String[] tagNames;
    // Decodes the element names from length-prefixed segments.
    static
    {
        String[] decodedNames = new String[3];
        int counter = 0;
        String subjectString = "";
        int position = 0;
        // Unlike TimeStampList, this uses one string and a fixed part key of 70. The loop stops as
        // soon as the read position reaches the end of the string.
        int segmentLength = '\r';
        while (true) {
            char[] chars = subjectString.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 16;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 16;
                        break;
                    case 4:
                        key = 92;
                        break;
                    case 5:
                        key = 42;
                        break;
                    default:
                        key = 21;
                        break;
                }
                // Same scheme as TimeStampList: XOR with the part key combined with a key chosen
                // by position modulo 7.
                chars[index] = (char) (chars[index] ^ (70 ^ key));
                index++;
            } while (index < chars.length);
            decodedNames[counter++] = new String(chars).intern();
            position += segmentLength;
            if (position >= subjectString.length()) {
                break;
            }
            segmentLength = subjectString.charAt(position);
            position++;
        }
        tagNames = decodedNames;

        elementName = tagNames[0];
   }     

}
