package pl.com.galmelix.crypto.provider;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Reads the bytes of the Base64 text (line breaks allowed) that the stream given holds.
 */
public class Base64DecoderStream extends FilterInputStream {

    public Base64DecoderStream(InputStream in) {
        // The MIME decoder skips characters outside the Base64 alphabet, so line breaks pass
        // through.
        super(Base64.getMimeDecoder().wrap(in));
    }
}
