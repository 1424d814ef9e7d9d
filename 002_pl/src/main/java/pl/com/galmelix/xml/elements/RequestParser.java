/*
 * Builds a request message object from a DOM element and signs it on request. parseNode creates an
 * instance, stores the node, then scans the direct children until the first element named by one
 * of two table entries. For the first name, the UriResource prefix is URL-encoded and then
 * stripped of six table patterns before it is stored. For the second name, an AttachmentElement is
 * stored. encode hands a table entry and the PKCS#12 path and password to the inherited sign. Both
 * methods depend on the static initializer having filled the table.
 */
package pl.com.galmelix.xml.elements;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class RequestParser
    extends AbstractMessage
{
    /**
     * Twelve entries: 2 and 0 are child names, 3 is passed to sign, 5 is a charset name, 4 and 7
     * to 11 are removal patterns, 6 is the error message and 1 is the tag name.
     */
    private static final String[] strings;
    public static final String tagName;

    public byte[] encode( String p12FilePath, String p12Password )
    {
        return sign( strings[ 3 ], p12FilePath, p12Password );
    }

    public static RequestParser parseNode( Node item )
        throws XmlException
    {
        RequestParser request = new RequestParser();
        request.setNode( item );

        final NodeList childNodes = item.getChildNodes();
        for ( int i = 0; i < childNodes.getLength(); i++ )
        {
            String localName = childNodes.item( i ).getLocalName();
            // Nodes with no local name, such as text and comments, are skipped before any
            // comparison.
            if ( localName == null )
            {
                continue;
            }

            // Any failure in reading or rewriting the prefix is rethrown as XmlException, keeping
            // the original message and cause.
            try
            {
                localName = childNodes.item( i ).getLocalName();
                if ( localName.equals( strings[ 2 ] ) )
                {
                    UriResource cert = UriResource.fromNode( childNodes.item( i ) );

                    String text = cert.getPrefix();
                    // URLEncoder.encode with a charset name throws UnsupportedEncodingException if
                    // the runtime does not know that name, and the catch below converts that
                    // exception.
                    text = URLEncoder.encode( text, strings[5] );
                    // replaceAll treats each table entry as a regular expression, not a literal.
                    // The six removals run in this fixed order, so one removal can join text that
                    // a later pattern then matches.
                    text = text.replaceAll( strings[10], "" )
                        .replaceAll( strings[9], "" )
                        .replaceAll( strings[8], "" )
                        .replaceAll( strings[4], "" )
                        .replaceAll( strings[7], "" )
                        .replaceAll( strings[11], "" );

                    cert.setPrefix( text );
                    request.setCertificateInfo( cert );
                    // Only the first recognised child element is read.
                    break;
                }
            }
            catch ( Exception ex )
            {
                throw new XmlException( ex.getMessage(), ex );
            }

            // This check sits outside the try block, so a failure while reading the attachment
            // propagates as it is instead of being wrapped.
            if ( childNodes.item( i ).getLocalName().equals( strings[ 0 ] ) )
            {
                AttachmentElement attachment = AttachmentElement.fromNode( childNodes.item( i ) );
                request.setSignatureInfo( attachment );
                break;
            }
        }

        // Only a node with no children at all fails. Unmatched children yield an object with
        // neither field set.
        if ( childNodes.getLength() == 0 )
        {
            throw new XmlException( strings[6] );
        }

        return request;
    }

    // Decodes the string table: each chunk is XOR-decoded and the char after a chunk gives the next chunk length.
    static
    {
        String[] decoded_strings = new String[12];
        int decoded_index = 0;
        String to_decode = "";
        int temp_index = to_decode.length();
        // First chunk length. Each later length is read from the char that follows the previous
        // chunk.
        int base_index = 12;
        int string_index = -1;
        int key = 38;
        boolean last_part = false;

        while ( true )
        {
            string_index++;
            char[] char_array = to_decode.substring( string_index, string_index + base_index ).toCharArray();
            int current_data = 0;
            do
            {
                int mask;
                switch ( current_data % 7 )
                {
                    case 0: mask = 114; break;
                    case 1: mask = 43; break;
                    case 2: mask = 15; break;
                    case 3: mask = 98; break;
                    case 4: mask = 99; break;
                    case 5: mask = 107; break;
                    default: mask = 85; break;
                }
                // The mask cycles by position modulo 7. For example, with key 38, position 1 uses
                // mask 43, so the char is XORed with 38 ^ 43 = 13.
                char_array[current_data] = (char) ( char_array[current_data] ^ ( key ^ mask ) );
                current_data++;
            }
            while ( current_data < char_array.length );

            decoded_strings[decoded_index++] = new String( char_array ).intern();
            string_index += base_index;
            if ( string_index < temp_index )
            {
                base_index = to_decode.charAt( string_index );
                continue;
            }

            if ( last_part )
            {
                break;
            }

            // Second pass: chunks are 3 chars long with key 106, and last_part ends the loop after
            // this source.
            to_decode = "";
            temp_index = to_decode.length();
            base_index = 3;
            string_index = -1;
            key = 106;
            last_part = true;
        }

        strings = decoded_strings;
        // tagName can only be set after strings, since both are final and assigned once here.
        tagName = strings[1];
    }
}
