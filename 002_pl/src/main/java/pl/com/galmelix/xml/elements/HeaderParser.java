/*
 * Builds a header message object from a DOM element and signs it on request. parseNode creates an
 * instance and stores the source node on it. It then scans the direct children for the first
 * element whose local name matches one of two table entries, reads that element as a UriResource
 * or an AttachmentElement, and stores it. encode passes a table entry plus the PKCS#12 path and
 * password to the inherited sign. The static initializer must fill the string table before any of
 * this runs, since both methods read from it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class HeaderParser
    extends AbstractMessage
{
    /**
     * Filled once by the static block: entries 3 and 0 are the child names parseNode matches, 2 is
     * handed to sign, 4 is the error message and 1 becomes tagName.
     */
    private static final String[] strings;
    public static final String tagName;

    /**
     * All signing work is inherited; this class only picks the first argument for sign.
     */
    public byte[] encode( String p12FilePath, String p12Password )
    {
        return sign( strings[ 2 ], p12FilePath, p12Password );
    }

    public static HeaderParser parseNode( Node item )
        throws XmlException
    {
        HeaderParser response = new HeaderParser();
        response.setNode( item );

        final NodeList childNodes = item.getChildNodes();
        for ( int i = 0; i < childNodes.getLength(); i++ )
        {
            String localName = childNodes.item( i ).getLocalName();
            // Text and comment nodes, and nodes built without namespace support, have no local
            // name, so they are skipped instead of causing a null comparison.
            if ( localName == null )
            {
                continue;
            }

            // This name is tested before the attachment name, and either match ends the loop, so
            // whichever matching element comes first in document order is the only one stored.
            if ( localName.equals( strings[ 3 ] ) )
            {
                UriResource cert = UriResource.fromNode( childNodes.item( i ) );
                response.setCertificateInfo( cert );
                // Only the first recognised child element is read.
                break;
            }

            if ( childNodes.item( i ).getLocalName().equals( strings[ 0 ] ) )
            {
                AttachmentElement attachment = AttachmentElement.fromNode( childNodes.item( i ) );
                response.setSignatureInfo( attachment );
                break;
            }
        }

        // Only an element with no child nodes at all is rejected. Children that match neither name
        // leave both fields unset, and the object is still returned.
        if ( childNodes.getLength() == 0 )
        {
            throw new XmlException( strings[4] );
        }

        return response;
    }

    // Decodes the string table: each chunk is XOR-decoded and the char after a chunk gives the next chunk length.
    static
    {
        String[] decoded_strings = new String[5];
        int decoded_index = 0;
        String to_decode = "";
        int temp_index = to_decode.length();
        // Length of the first chunk. string_index starts at -1 so that the increment at the top of
        // the loop lands on 0.
        int base_index = 12;
        int string_index = -1;
        int key = 100;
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
                    case 0: mask = 41; break;
                    case 1: mask = 120; break;
                    case 2: mask = 15; break;
                    case 3: mask = 35; break;
                    case 4: mask = 23; break;
                    case 5: mask = 50; break;
                    default: mask = 62; break;
                }
                // The mask cycles by position modulo 7. For example, with key 100, position 8 uses
                // 8 % 7 = 1, so mask 120, and the char is XORed with 100 ^ 120 = 28.
                char_array[current_data] = (char) ( char_array[current_data] ^ ( key ^ mask ) );
                current_data++;
            }
            while ( current_data < char_array.length );

            decoded_strings[decoded_index++] = new String( char_array ).intern();
            // This now points at the length char that follows the chunk, and the next pass's
            // increment steps past it.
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

            // Switches to the second source with fixed 3-char chunks and a new key. last_part
            // makes the loop stop once this source is used up.
            to_decode = "";
            temp_index = to_decode.length();
            base_index = 3;
            string_index = -1;
            key = 25;
            last_part = true;
        }

        strings = decoded_strings;
        // Both fields are final, so they must be set here, and tagName can only be read after
        // strings is assigned.
        tagName = strings[1];
    }
}
