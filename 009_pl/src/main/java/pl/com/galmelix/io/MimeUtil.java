package pl.com.galmelix.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Tells an S/MIME message from other signature files by its header block: a Content-Type of a
 * signed or enveloped PKCS#7 body, or a multipart/signed message.
 */
public class MimeUtil {

    public static boolean isSmime(InputStream head) throws IOException {
        // ISO-8859-1 maps every byte to a char, so no header byte can fail to decode.
        BufferedReader reader = new BufferedReader(new InputStreamReader(head, StandardCharsets.ISO_8859_1));
        String line;
        // Stops at the first empty line, which ends the headers, or at end of stream; either way
        // the result is then false.
        while ((line = reader.readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            // Header names compare case-insensitively, and a colon at 0 means a line with no name.
            if (colon <= 0 || !line.substring(0, colon).trim().equalsIgnoreCase("Content-Type")) {
                continue;
            }
            // Only the first Content-Type header decides; startsWith lets parameters after the
            // type pass.
            String type = line.substring(colon + 1).trim().toLowerCase(Locale.ROOT);
            return type.startsWith("application/pkcs7-mime") || type.startsWith("application/x-pkcs7-mime")
                    || type.startsWith("multipart/signed");
        }
        return false;
    }
}
