package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class StringElement extends AbstractSerializer
{
    public static final String tagName;
    private static final String[] strings;

    // Decodes the packed string table, each chunk prefixed by its length.
    static
    {
        final int[] mask = { 97, 19, 7, 20, 107, 126, 74 };
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u000f';
        int offset = -1;
        final int key = 32;
        while( true )
        {
            offset++;
            char[] chars = packed.substring( offset, offset + chunkLength ).toCharArray();
            int index = 0;
            do
            {
                chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask[ index % 7 ] ) );
                index++;
            }
            while( index < chars.length );
            decoded[ count++ ] = new String( chars ).intern();
            offset += chunkLength;
            if( offset < packedLength )
            {
                chunkLength = packed.charAt( offset );
                continue;
            }
            break;
        }
        strings = decoded;
        tagName = strings[ 0 ];
    }
    
    public StringElement()
    {
    }
    
    public StringElement( String _header )
    {
        header = _header;
    }

    public byte[] encode(String xmlDeclaration, String encoding)
    {
        return serializeWith( strings[ 2 ], xmlDeclaration, encoding );
    }

    static public StringElement fromNode(Node root) throws XmlException
    {
        if( root.getLocalName().equals( tagName ) )
        {
            StringElement result = new StringElement();
            result.setNode(root);

            Node txt = root.getChildNodes().item( 0 );

            if( txt == null )
            {
                result.setHeader( null );
            }
            else
            {
                result.setHeader( DomSerializer.identity(txt.getNodeValue()) );
            }

            return result;
        }
        else
        {
            throw new XmlException( strings[ 1 ] );
        }
    }
}
