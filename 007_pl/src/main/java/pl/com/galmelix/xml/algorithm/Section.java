/*
 * Maps one XML element with a header child and a body child to and from a DOM node. parse walks
 * the node's direct children, builds a Header and a Body from the elements whose local names match
 * stringTable entries, and keeps the node via setNode. render writes an opening element, the
 * encoded header and then body, and a closing tag. The static block fills stringTable and tagName
 * once, before any of this runs.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section
   extends XmlNodeBase
{

        /**
         * Both start null. render dereferences each, so parse or the setters must set both before
         * render is called.
         */
        private Header header;
	private Body body;

        public Section( )
        {
                        header = null;
		        body = null;
        }

        public Header getHeader( )
        {
                return header;
        }

        public void setHeader( final Header header )
        {
                this.header = header;
        }

        public Body getBody( )
        {
                return body;
        }

        public void setBody( final Body body )
        {
                this.body = body;
        }

        public byte[] render( final String prefix, final String attrPrefix )
        {
                XmlWriter writer = new XmlWriter(prefix, attrPrefix);

        	    // The opening name is Defaults.getPrefix() plus stringTable[1], passed with valid.
        	    // The closing tag below uses stringTable[0], which is also tagName.
        	    writer.writePrefixed( Defaults.getPrefix( ) + stringTable[1], valid );

    // Header is written before body, which fixes the child order in the output.
    writer.writeRawBytes( header.encode( prefix + "", attrPrefix ) );

    writer.writeRawBytes( body.encode( prefix + "", attrPrefix ) );

                writer.writeOpenTag( Defaults.getPrefix( ) + stringTable[0] );

                return writer.getOutput( );
        }

        public static Section parse( final Node node ) throws XmlException
        {
	        Section entity = new Section( );
                entity.setNode( node );
                NodeList list = node.getChildNodes( );
                // Each child is tested against both names separately. If a name repeats, the later
                // child replaces the earlier one, and children matching neither name are ignored.
                // No exception is raised for a node without children; header and body then stay
                // null.
                for ( int i=0; i<list.getLength( ); i++ )
                {
                    // nodes without a local name (text, comments) are skipped
                    if ( list.item( i ).getLocalName( ) == null )
                    {
                           continue;
                    }
               if ( list.item( i ).getLocalName( ).equals( stringTable[3] ) )
               {
                      entity.setHeader( Header.parse( list.item( i ) ) )
                  ;
               }
               if ( list.item( i ).getLocalName( ).equals( stringTable[2] ) )
               {
                      entity.setBody( Body.parse( list.item( i ) ) )
                  ;
               }
                }

                return entity;
        }

        private static final String[] stringTable;

        public static final String tagName;

        static
        {
                // The first call fills slots from index 0 and returns how many it stored, and the
                // second continues from that count.
                final String[] table = new String[ 4 ];
                int count = decodeSegments( table, 0, "", '\u0010', 30 );
                decodeSegments( table, count, "", '\u0010', 75 );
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
                                // Each char is XORed with seed ^ mask(k). For seed 30 and k = 9,
                                // mask gives 120 (9 % 7 = 2), so the key is 30 ^ 120 = 102.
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
                        // The char at pos holds the next segment's length, and the pos++ at the
                        // top of the loop steps past it.
                        length = source.charAt( pos );
                }
        }

        private static int mask( final int index )
        {
                // The key repeats every seven positions, so index 7 uses the same value as index
                // 0.
                switch ( index % 7 )
                {
                        case 0:
                                return 95;
                        case 1:
                                return 6;
                        case 2:
                                return 120;
                        case 3:
                                return 66;
                        case 4:
                                return 108;
                        case 5:
                                return 31;
                        default:
                                return 24;
                }
        }

}
