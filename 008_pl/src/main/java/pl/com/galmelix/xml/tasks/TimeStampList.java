/*
 * Holds a list of time-stamp elements and a separate list of archive time stamps, and converts
 * both to and from XML. decode walks a DOM element's children and sends each recognised child
 * either to the inherited item list (through addItem) or to the archive list. encodeXML writes
 * both lists back inside one wrapping element. The element names come from a static table that is
 * filled once at class initialisation, before any of these methods can run.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeStampList 
   extends ElementList<AbstractTimeStamp> 
{
   /**
    * Kept apart from the inherited items, so archive stamps never appear in getTimeStamps and are
    * always written after the regular stamps.
    */
   private ArrayList<ArchiveTimeStamp> archiveStamps;
   /**
    * Assigned entry 3 of the name table in the static initialiser, the same name encodeXML writes
    * last.
    */
   public static final String elementName;
   
   public TimeStampList() { 
    // The AbstractTimeStamp instance goes to the ElementList constructor, and the archive list
    // starts empty.
    super(new AbstractTimeStamp());
    archiveStamps = new ArrayList<ArchiveTimeStamp>();
   }
   
   /**
    * Copies the inherited items into a new array sized to the current count, so an empty list
    * gives a zero-length array.
    */
   public TimeStamp [] getTimeStamps() {
        return items.toArray(new TimeStamp[items.size()]);
   }
    
   public ArchiveTimeStamp [] getArchiveTimeStamps() {
        return archiveStamps.toArray(new ArchiveTimeStamp[archiveStamps.size()]);
   }
   
   public void addArchiveTimeStamp(ArchiveTimeStamp ts){
      archiveStamps.add(ts);
    
   }
   
   public byte[] encodeXML(String namespace, String prefix) {
    
        XmlWriter writer = new XmlWriter( namespace, prefix );
        // Output order is fixed: the opening element with the list's attributes, every regular
        // stamp, every archive stamp, then entry 3. A document that mixed the two kinds therefore
        // comes back grouped by kind.
        writer.writeStartElement(tagNames[2], attributes);
        for(TimeStamp stamp : getTimeStamps())
        {
            // Each child encodes itself, using the list's namespace and prefix, and its bytes are
            // inserted unchanged.
            writer.writeRawBytes(stamp.encodeXML(namespace + "", prefix ));
        }
        for(ArchiveTimeStamp stamp : getArchiveTimeStamps())
        {
            writer.writeRawBytes(stamp.encodeXML(namespace + "", prefix ));
        }
        
        writer.writeElement(tagNames[3]);
        return writer.toByteArray();
    }
     
   public static TimeStampList decode(Node root)
        throws XmlException
   {
        TimeStampList data = new TimeStampList();
        data.readAttributes( root );
        for ( int i = 0; 
                i < root.getChildNodes().getLength(); i++ ) 
        {
            String localName = 
                root.getChildNodes().item(i).getLocalName();
            // Nodes without a local name, such as text or comment nodes, are skipped before any
            // name comparison.
            if ( localName != null )
            {
               // A child whose name matches neither entry 0 nor entry 4 is ignored without error.
               if ( localName.equals(tagNames[0]) )
                  data.addItem( 
                     TimeStamp.decode( 
                        root.getChildNodes().item(i)));
               if ( root.getChildNodes().item(i).getLocalName().equals(tagNames[4]) )
                  data.addArchiveTimeStamp(ArchiveTimeStamp.decode( root.getChildNodes().item(i)));
            }
        }
        // Only a root with no child nodes at all is rejected. Whitespace text counts as a child,
        // so a list with no recognised stamps still decodes to an empty object.
        if ( root.getChildNodes().getLength() == 0 )
            throw new XmlException(tagNames[1]);
        return data;
   }

   private static final String[] tagNames;
   // Decodes the element names: length-prefixed segments in two parts, each with its own key.
   static {
       String[] decodedNames = new String[5];
       int counter = 0;
       String subjectString = "";
       int position = 0;
       // The first segment's length is set here. Each later segment's length is the character just
       // before that segment in the string.
       int segmentLength = '\t';
       int partKey = 81;
       boolean secondPart = false;
       while (true) {
           char[] chars = subjectString.substring(position, position + segmentLength).toCharArray();
           int index = 0;
           do {
               int key;
               // Each character is XORed with the part key combined with one of seven keys, chosen
               // by the character's position modulo 7, so the key pattern repeats every seven
               // characters.
               switch (index % 7) {
                   case 0:
                       key = 43;
                       break;
                   case 1:
                       key = 115;
                       break;
                   case 2:
                       key = 68;
                       break;
                   case 3:
                       key = 29;
                       break;
                   case 4:
                       key = 30;
                       break;
                   case 5:
                       key = 105;
                       break;
                   default:
                       key = 38;
                       break;
               }
               chars[index] = (char) (chars[index] ^ (partKey ^ key));
               index++;
           } while (index < chars.length);
           decodedNames[counter++] = new String(chars).intern();
           position += segmentLength;
           if (position < subjectString.length()) {
               segmentLength = subjectString.charAt(position);
               position++;
               continue;
           }
           // When the first string is used up, the loop switches once to a second string with its
           // own starting length and part key. Running out of the second string ends the loop. The
           // total number of segments across both parts must not exceed the five slots.
           if (secondPart) {
               break;
           }
           secondPart = true;
           subjectString = "";
           position = 0;
           segmentLength = '\r';
           partKey = 1;
       }
       tagNames = decodedNames;

        elementName = tagNames[3];
   }     

}
