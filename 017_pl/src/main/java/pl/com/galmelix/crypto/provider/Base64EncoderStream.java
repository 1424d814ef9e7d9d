package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Base64;

/**
 * Writes Base64 text of the bytes written to it: on each flush, the bytes since the last one are
 * encoded, broken into lines of the given number of source bytes (none without one).
 */
public class Base64EncoderStream extends FilterOutputStream {

    private final PrintStream target;

    private final Base64.Encoder encoder;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public Base64EncoderStream(PrintStream out) {
        super(out);
        this.target = out;
        this.encoder = Base64.getEncoder();
    }

    public Base64EncoderStream(PrintStream out, int bytesPerLine) {
        super(out);
        this.target = out;
        // The line length in characters is four per three source bytes, rounded up. 48 bytes give
        // 64 characters, and 50 give 68 (51 bytes). Zero gives no line breaks.
        this.encoder = Base64.getMimeEncoder(4 * ((bytesPerLine + 2) / 3), new byte[] {'\n'});
    }

    @Override
    public void write(int b) {
        // Nothing reaches the target until flush. FilterOutputStream.close flushes first, so
        // closing writes out the rest.
        pending.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        pending.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        // Each flush is encoded on its own, so flushing in the middle of a group of three bytes
        // puts padding inside the output.
        target.print(encoder.encodeToString(pending.toByteArray()));
        pending.reset();
        // PrintStream keeps its own errors. They show in checkError, not as exceptions here.
        target.flush();
    }
}
