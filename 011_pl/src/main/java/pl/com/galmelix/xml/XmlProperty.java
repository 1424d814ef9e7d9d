/*
 * Turns a DOM node into a property: nodes without a local name are rejected, the value is the
 * first child's node value, and the name comes from an attribute whose name is table entry 1,
 * lower-cased. When XmlCursor.getHolders() is non-null, the node is still read but an empty
 * property is returned. The two table strings are decoded at class load with the same segment
 * scheme as FileLocation, using one block and key 4.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML node carrying a value and an optional, lower-cased name attribute.
 */
public class XmlProperty extends XmlNodeBase
{

    /**
     * Entry 0 is the XmlException message; entry 1 is the attribute name looked up in fromNode.
     */
    private static final String[] STRINGS;

    static
    {
        // decodes the string table
        final String[] stringsLocal = new String[2];
        final int[ ] mask = { 15, 108, 3, 33, 53, 69, 7 };

        final String s = "";
        final int l = s.length( );

        int count = 0;
        int pos = -1;
        // Length of the first segment; any following length is the character after a segment.
        int segmentLength = 28;

        while( true )
        {
            pos += 1;
            final char[ ] chars = s.substring( pos, pos + segmentLength )
                    .toCharArray( );

            int j = 0;
            do
            {
                chars[ j ] = ( char ) ( chars[ j ] ^ ( 4 ^ mask[ j % 7 ] ) );
                j += 1;
            } while( j < chars.length );

            stringsLocal[ count++ ] = new String( chars ).intern( );

            pos += segmentLength;

            if( pos < l )
            {
                segmentLength = s.charAt( pos );
                continue;
            }

            break;
        }

        STRINGS = stringsLocal;
    }

    /**
     * name defaults to an empty string, so getName returns null only after setName(null); value
     * starts null.
     */
    private String name = "";
    private String value = null;

    /**
     * 
     * @return value
     */
    public String getName( )
    {
        return this.name;
    }

    /**
     * 
     * @param theName
     *            name
     */
    public void setName( final String theName )
    {
        this.name = theName;
    }

    /**
     * 
     * @return value
     */
    public String getValue( )
    {
        return this.value;
    }

    /**
     * 
     * @param theValue
     *            value
     */
    public void setValue( final String theValue )
    {
        this.value = theValue;
    }

    /**
     *
     * @param nodeArg
     *            XML node
     *
     * @return result
     * @throws Exception on invalid
     */
    public static XmlProperty fromNode( Node nodeArg ) throws Exception
    {
        // Fetched first; a non-null result makes the method return before value or name are set.
        XmlNodeBase[ ] registry = XmlCursor.getHolders( );

        String value_;
        Node node;
        XmlProperty result = null;

        // DOM nodes made with non-namespace methods such as createElement report a null local name
        // and are rejected here.
        if( null == nodeArg.getLocalName( ) )
        {

            throw new XmlException( STRINGS[ 0 ] );
        }

        result = new XmlProperty( );
        // nodeArg must be an Element, since getAttributes returns null for every other node type.
        NamedNodeMap attributes = nodeArg.getAttributes( );
        node = attributes.getNamedItem( STRINGS[ 1 ] );

        NodeList children = nodeArg.getChildNodes( );
        // The node needs at least one child; only the first child is used, so for a text child
        // this is its text, while an element child gives null.
        value_ = children.item( 0 ).getNodeValue( );

        if( null != registry )
        {
            return result;
        }

        result.setValue( value_ );

        if( null != node )
        {
            // Lower-cased with the default locale because the no-argument toLowerCase is used.
            result.setName( node.getNodeValue( ).toLowerCase( ) );
        }

        return result;
    }
}
