/*
 * Turns a plain file path or a URI string into a ContentUri (for input or for output) or a
 * java.net.URI, and picks a signature id from a tree of SignatureWrapper objects. Every URI method
 * uppercases its argument and tests it against entries of schemePrefixes, which the static
 * initializer fills before any call can run. A matching argument is kept as given. Any other
 * argument is treated as a file path and becomes an absolute file URI.
 */
package pl.com.galmelix.crypto.library.simple;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.uri.ContentUri;

public class SimpleUtils {
    /**
     * Four entries: the input methods test indexes 0 and 1, and createOutputURI tests indexes 2
     * and 3.
     */
    private static final String[] schemePrefixes;
    // The scheme prefixes are kept encoded in two parts and decoded once when the class is loaded.
    static {
        String[] decodedPrefixes = new String[4];
        int count = 0;
        String encodedPrefixes = "";
        int xorKey = 59;
        char chunkSize = 4;
        int charRegion = -1;
        boolean secondPart = false;
        while (true) {
            charRegion++;
            // charRegion was just advanced past the length character, so each chunk starts right
            // after it; the first chunk of each part has a fixed length of 4.
            char[] chunk = encodedPrefixes.substring(charRegion, charRegion + chunkSize).toCharArray();
            for (int charsProcessed = 0; charsProcessed < chunk.length; charsProcessed++) {
                int rotKey;
                // Each character is XORed with xorKey ^ rotKey, where rotKey cycles through seven
                // values by position within the chunk; for example, position 0 in the first part
                // uses 59 ^ 94 = 101.
                switch (charsProcessed % 7)
                {
                case 0:
                    rotKey = 94;
                    break;
                case 1:
                    rotKey = 53;
                    break;
                case 2:
                    rotKey = 127;
                    break;
                case 3:
                    rotKey = 1;
                    break;
                case 4:
                    rotKey = 79;
                    break;
                case 5:
                    rotKey = 13;
                    break;
                default:
                    rotKey = 14;
                    break;
                }
                chunk[charsProcessed] = (char) (chunk[charsProcessed] ^ (xorKey ^ rotKey));
            }
            // The array has room for four strings, so the two parts together must hold at most
            // four chunks or this store goes out of bounds.
            decodedPrefixes[count++] = new String(chunk).intern();
            charRegion += chunkSize;
            // The character that follows a chunk gives the length of the next chunk.
            if (charRegion < encodedPrefixes.length())
                chunkSize = encodedPrefixes.charAt(charRegion);
            else if (!secondPart)
            {
                // The second part is read from its own start with a different XOR key.
                encodedPrefixes = "";
                xorKey = 55;
                chunkSize = 4;
                charRegion = -1;
                secondPart = true;
            }
            else
                break;
        }
        schemePrefixes = decodedPrefixes;
    }
    public static ContentUri createOutputURI(String uri) {
    ContentUri outputUri = new ContentUri();

        if (uri.toUpperCase().startsWith(schemePrefixes[3]) || uri.toUpperCase().startsWith(schemePrefixes[2])) {
          outputUri.setUri(uri);
        } else {
          // File.toURI makes the path absolute, and toASCIIString percent-escapes non-ASCII
          // characters.
          outputUri.setUri(new File(uri).toURI().toASCIIString());
        }
        return outputUri;
    }
    public static ContentUri createInputURI(String uri) {
    ContentUri inputUri = new ContentUri();

        if (uri.toUpperCase().startsWith(schemePrefixes[0]) || uri.toUpperCase().startsWith(schemePrefixes[1])) {
          inputUri.setUri(uri);
        } else {
          File file = new File(uri);

          // An existing file always becomes a plain file URI, even if its name contains the
          // separator.
          if (file.exists())
            inputUri.setUri(file.toURI().toASCIIString());
          else {
            String resLocation = uri;
            // For a missing file, text before the separator is taken as the file path, and text
            // from one character after the separator onward is appended to that path's URI.
            int linkSeparatorIndex = resLocation.indexOf("");
            if (linkSeparatorIndex != -1) {
              resLocation = uri.substring(0, uri.indexOf(""));
            }
            else {
              // With no separator, the result is the URI of the path even though nothing exists
              // there.
              inputUri.setUri(file.toURI().toASCIIString());
              return inputUri;
            }

            String resLink = uri.substring(uri.indexOf("") + 1, uri.length());
            file = new File(resLocation);

            String uriString = file.toURI().toASCIIString() + "" + resLink;

            inputUri.setUri(uriString);
          }
        }
        return inputUri;
    }
    /**
     * Same choice as createInputURI, but the result is a java.net.URI, so a joined string that is
     * not valid URI syntax throws URISyntaxException.
     */
    public static URI createNetURI(String uri) throws URISyntaxException {
        URI resultUri;

        if (uri.toUpperCase().startsWith(schemePrefixes[0]) || uri.toUpperCase().startsWith(schemePrefixes[1]))
          resultUri = new URI(uri);
        else {
          File file = new File(uri);

          if (file.exists())
            resultUri = file.toURI();
          else {
            String resLocation = uri;
            int linkSeparatorIndex = resLocation.indexOf("");
            if (linkSeparatorIndex != -1) {
              resLocation = uri.substring(0, uri.indexOf(""));
            }
            else {
              resultUri = file.toURI();
              return resultUri;
            }

            String resLink = uri.substring(uri.indexOf("") + 1, uri.length());
            file = new File(resLocation);

            String uriString = file.toURI().toASCIIString() + "" + resLink;

            resultUri = new URI(uriString);
          }
        }
        return resultUri;
    }
    public static String getSignatureId(SignatureWrapper[] signs) {
        // The loop body always returns on its first pass. Only the first element is followed at
        // each level, and an empty array gives "".
        for (; ;) {
          if (signs.length > 0) {
            SignatureWrapper[] childsSigns = signs[0].getChilds();
            if (childsSigns.length > 0)
              return getSignatureId(signs[0].getChilds());
            else
              return signs[0].getSignatureValueId();
          }
          return "";
        }
    }
}
