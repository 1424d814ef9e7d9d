/*
 * Holds an ordered list of Segment objects that mirrors one XML element and its segment children.
 * parse collects those children from a DOM node in document order. render and renderIn write an
 * opening element, then each segment's apply output in list order, then a closing tag. renderIn
 * differs in using a caller-given namespace, both before the element names and as the extra
 * argument to Segment.apply, where render uses Defaults.getPrefix().
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SegmentList
   extends XmlNodeBase
{

        /**
         * Starts empty, so addSegment works on a fresh instance. setSegments stores the caller's
         * list itself, so later changes to that list show up in the output.
         */
        private ArrayList<Segment> segments       = new ArrayList<Segment>();

        public ArrayList<Segment> getSegments( )
        {
                return segments;
        }

        public Segment[] getSegmentArray( )
        {
                // Returns a new array sized to the list, so changing the array leaves the list
                // untouched.
                return segments.toArray( new Segment[ segments.size( ) ] );
        }

        public void setSegments( final ArrayList<Segment> segments )
        {
                this.segments = segments;
        }

        public void addSegment(final Segment segment)
        {
                this.segments.add( segment );
        }

        public byte[] render( final String prefix, final String attrPrefix )
        {
                XmlWriter writer = new XmlWriter(prefix, attrPrefix);

	        writer.writePrefixed( Defaults.getPrefix( ) + stringTable[0], valid );
                // Iterates by index over the live list. An empty list yields only the opening and
                // closing parts.
                for ( int i=0; i<segments.size( ); i++ )
                {
                        writer.writeRawBytes( segments.get( i ).apply( prefix + "", attrPrefix  ) );
                }
                writer.writeOpenTag( Defaults.getPrefix( ) + stringTable[0] );

                return writer.getOutput( );
        }

        public byte[] renderIn( final String namespace, final String prefix, final String attrPrefix )
        {
                XmlWriter writer = new XmlWriter(prefix, attrPrefix);

	        // Here the opening name is stringTable[1] and the closing one is stringTable[0], each
	        // after the caller's namespace.
	        writer.writePrefixed( namespace + stringTable[1], valid );
                for ( int i=0; i<segments.size( ); i++ )
                {
                        writer.writeRawBytes( segments.get( i ).apply( namespace, prefix + "", attrPrefix  ) );
                }
                writer.writeOpenTag( namespace + stringTable[0] );

                return writer.getOutput( );
        }
    
        public static SegmentList parse( final Node node ) throws XmlException
        {
	        SegmentList entity = new SegmentList( );
                entity.setNode( node );
                NodeList list = node.getChildNodes( );
                for ( int i=0; i<list.getLength( ); i++ )
                {
                    // nodes without a local name (text, comments) are skipped
                    if ( list.item( i ).getLocalName( ) == null )
                    {
                           continue;
                    }
                    // Only children whose local name equals stringTable[3] become segments; all
                    // other children are ignored.
                    if ( list.item( i ).getLocalName( ).equals( stringTable[3] ) )
                    {
                           Segment n = Segment.fromNode( list.item( i ) );
		           entity.segments.add(  n  );
	           }
                }

                // Checked after the loop and only against the raw child count. A node with no
                // children throws with stringTable[2] as the message, while one with only text
                // children passes and yields an empty list.
                if ( list.getLength( ) == 0 )
                {
                        throw new XmlException( stringTable[2] );
                }

                return entity;
        }

        private static final String[] stringTable;

        public static final String tagName;

        static
        {
                final String[] table = new String[ 4 ];
                // The first call fills slots from index 0 and returns how many strings it stored,
                // and the second continues from there. tagName is then the same interned string as
                // stringTable[0].
                int count = decodeSegments( table, 0, "", '\n', 121 );
                decodeSegments( table, count, "", '\'', 103 );
                stringTable = table;
                tagName = stringTable[ 0 ];
        }

        // Decodes segments of the source into the table; segments after the first are preceded by their length character.
        private static int decodeSegments( final String[] table, int count, final String source, int length, final int seed )
        {
                int pos = -1;
                while ( true )
                {
                        pos++;
                        final char[] chars = source.substring( pos, pos + length ).toCharArray( );
                        int k = 0;
                        do
                        {
                                // The key is seed ^ mask(k). With seed 121 and k = 1, mask gives
                                // 17, so the key is 121 ^ 17 = 104.
                                chars[ k ] = (char) ( chars[ k ] ^ ( seed ^ mask( k ) ) );
                                k++;
                        }
                        while ( k < chars.length );
                        table[ count++ ] = new String( chars ).intern( );
                        pos += length;
                        if ( pos >= source.length( ) )
                        {
                                return count;
                        }
                        length = source.charAt( pos );
                }
        }

        private static int mask( final int index )
        {
                // index % 7 picks one of seven key values, which repeat in a cycle along the
                // segment.
                switch ( index % 7 )
                {
                        case 0:
                                return 100;
                        case 1:
                                return 17;
                        case 2:
                                return 11;
                        case 3:
                                return 51;
                        case 4:
                                return 97;
                        case 5:
                                return 73;
                        default:
                                return 55;
                }
        }

}
