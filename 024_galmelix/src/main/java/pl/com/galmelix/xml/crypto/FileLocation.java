package pl.com.galmelix.xml.crypto;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class FileLocation extends BaseCipher {

    public static final String tagName;

    private static final String[] strings;

    public byte[] decodeBytes(String password, String defaultPassword) {
        return encodeWith(strings[0], password, defaultPassword);
    }

    public URI toUri() throws URISyntaxException{
        String path = getHeader();
        if( path.matches( strings[5]) )
            return new File( path). toURI();
        else
            return new URI( path);
    }

    public String resolvePath() throws URISyntaxException {
        String path = "";
        URI uri = toUri();
        if( uri.getScheme() != null && ( uri.getScheme().equalsIgnoreCase( strings[3])||
                uri.getScheme().equalsIgnoreCase( strings[1])) )
            path = uri.getScheme()+ strings[6]+ uri.getAuthority();
        path += toUri().getPath();
        return path.startsWith( "")? path.substring( 1, path.length()): path;
    }

    public static FileLocation parseLocation(Node node) throws XmlException {
        if( node.getLocalName().equals( tagName)){
            FileLocation location = new FileLocation();
            location.setNode( node);
            Node header = node.getChildNodes().item( 0);
            if( header != null)
                location.setHeader( DomSerializer.identity( header.getNodeValue()));
            else
                location.setHeader( "");
            return location;
        }else {
            throw new XmlException( strings[4]);
        }
    }



    static{
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0003';
        int key = 108;
        boolean secondPart = false;
        int pos = -1;
        while( true) {
            pos++;
            char[] chars = encoded.substring( pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each character is XORed with the key and a mask repeating every seven characters
            do {
                int mask;
                switch( index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[ index] = (char) (chars[ index] ^ (key ^ mask));
                index++;
            } while( index < chars.length);
            decoded[count++] = new String( chars). intern();
            if( (pos += chunkLength) < length) {
                chunkLength = encoded.charAt( pos);
                continue;
            }
            if( secondPart)
                break;
            // the remaining strings come from a second block decoded with another key
            secondPart = true;
            encoded = "";
            length = encoded.length();
            chunkLength = '\u000b';
            key = 39;
            pos = -1;
        }
        strings = decoded;
        tagName = strings[2];
    }
}
