package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Footer;
import pl.com.galmelix.xml.signature.Item;

public class Document2
   extends XmlNodeBase
{

        private ArrayList<Item> clauses;
	private Section section;
	private Footer footer;

        public Document2( )
        {
                clauses = new ArrayList<Item>( );
        		section = null;
        		footer = null;
        }

        public Footer getFooter( )
        {
                return footer;
        }

        public void setFooter( final Footer footer )
        {
                this.footer = footer;
        }

        public Section getSection( )
        {
                return section;
        }

        public void setSection( final Section section )
        {
                this.section = section;
        }

        public ArrayList<Item> getClauses( )
        {
                return clauses;
        }

        public void setClauses( final ArrayList<Item> clauses )
        {
                this.clauses = clauses;
        }

        public void addClause(final Item clause)
        {
                this.clauses.add( clause );
        }

        public byte[] render( final String prefix, final String attrPrefix )
        {
            XmlWriter writer = new XmlWriter(prefix, attrPrefix);

	    writer.writePrefixed( Defaults.getPrefix( ) + stringTable[2], valid );

    // only one of clauses, section or footer is written
    if ( clauses != null && clauses.size( ) > 0 )
    {

	    for ( Item e: clauses )
	    {
		writer.writeRawBytes( e.render( prefix + "", attrPrefix ) );
	    }

    }
    else if ( section != null )
    {
            writer.writeRawBytes( section.render( prefix + "", attrPrefix ) );
    }
    else if ( footer != null )
    {
            writer.writeRawBytes( footer.render( prefix + "", attrPrefix ) );
    }

                writer.writeOpenTag( Defaults.getPrefix( ) + stringTable[4] );

                return writer.getOutput( );
        }

        public static Document2 parse( final Node node ) throws XmlException
        {
	        Document2 entity = new Document2( );
                entity.setNode( node );
                NodeList list = node.getChildNodes( );
                for ( int i=0; i<list.getLength( ); i++ )
                {
                    // nodes without a local name (text, comments) are skipped
                    if ( list.item( i ).getLocalName( ) == null )
                    {
                           continue;
                    }
                    if ( list.item( i ).getLocalName( ).equals( stringTable[3] ) )
                    {
                           Item n = Item.parse( list.item( i ) );
		           entity.getClauses( ).add(  n  );
	           }
               if ( list.item( i ).getLocalName( ).equals( stringTable[1] ) )
               {
                      entity.setSection( Section.parse( list.item( i ) ) )
                  ;
               }
               if ( list.item( i ).getLocalName( ).equals( stringTable[0] ) )
               {
                      entity.setFooter( Footer.parse( list.item( i ) ) )
                  ;
               }
                }

                if ( list.getLength( ) == 0 )
                {
                        throw new XmlException( stringTable[5] );
                }

                return entity;
        }

        private static final String[] stringTable;

        public static final String tagName;

        static
        {
                final String[] table = new String[ 6 ];
                int count = decodeSegments( table, 0, "", '\u000f', 114 );
                decodeSegments( table, count, "", '\b', 63 );
                stringTable = table;
                tagName = stringTable[ 4 ];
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
                switch ( index % 7 )
                {
                        case 0:
                                return 55;
                        case 1:
                                return 32;
                        case 2:
                                return 44;
                        case 3:
                                return 44;
                        case 4:
                                return 44;
                        case 5:
                                return 42;
                        default:
                                return 116;
                }
        }

}
