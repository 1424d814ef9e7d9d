package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.net.URLConnection;

/**
 * Written from its caller (017's xml.signing.XadesSigner, which names the MIME type of the signed
 * data in its DataObjectFormat from the data's URI); no part holds it. The type is the JDK's guess
 * from the file name; a name it does not know is plain binary data.
 */
public final class MimeType {

    private MimeType() {
    }

    public static String fromUri(URI uri) {
        // Opaque URIs, such as urn: ones, have no path, so the guess is made from the
        // scheme-specific part instead.
        String path = uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
        String type = path == null ? null : URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "application/octet-stream";
    }
}
