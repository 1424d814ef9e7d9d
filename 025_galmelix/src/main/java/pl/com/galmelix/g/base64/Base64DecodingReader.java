/*
 * Filters a character stream down to Base64 symbols. Chars come from a Reader, or from an
 * InputStream wrapped in an InputStreamReader with the platform default charset, and are pulled
 * into a CharCursor in blocks of up to 49152. read copies out only those chars that have a
 * non-negative decode-table entry or are '='. Every other char is dropped, so one call can consume
 * more source chars than it returns. Chars not yet consumed stay in the cursor between calls, and
 * mark is not supported.
 */
package pl.com.galmelix.g.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import pl.com.galmelix.util.ParameterValidator;


public class Base64DecodingReader extends Reader
{
    private byte[] decodeTable = null;
    private Reader source = null;
    private CharCursor ringBuffer;
    /**
     * Message table filled once by the static block; its entries are passed to the parameter
     * validator and used as the mark exception message.
     */
    private static final String[] STRINGS;

    // Unpacks the message table from the packed string.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk has a fixed length of 23 chars; after that, the char following each
        // chunk gives the next chunk's length, and offset++ steps past it.
        char chunkLength = '\u0017';
        int offset = -1;
        while(true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch(pos % 7) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 109;
                        break;
                    case 4:
                        key = 30;
                        break;
                    case 5:
                        key = 103;
                        break;
                    default:
                        key = 103;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (55 ^ key));
                pos++;
            } while(pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if(offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        STRINGS = decoded;
    }

    public Base64DecodingReader(InputStream stream) {
        // The 49152-char capacity caps how much of the source one refill can pull in.
        this.ringBuffer = new CharCursor(this, 49152);
        ParameterValidator.assertNotNull(STRINGS[1], stream);
        this.source = new InputStreamReader(stream);
        this.decodeTable = Base64.getDecodeTable();
    }

    public Base64DecodingReader(Reader source) {
        this.ringBuffer = new CharCursor(this, 49152);
        ParameterValidator.assertNotNull(STRINGS[2], source);
        this.source = source;
        this.decodeTable = Base64.getDecodeTable();
    }

    private boolean isBase64Char(int value) {
        boolean flag = Base64.isInitialized();
        if(!flag) {
            return (value & 1) != 0;
        }

        // The range checks run before the lookup, so decodeTable is only ever indexed with codes
        // 0..127.
        if(value < 0) {
            return false;
        }

        if(value > 127) {
            return false;
        }

        if(this.decodeTable[value] >= 0) {
            return true;
        }

        // '=' (61) is kept separately from the decode table so that padding passes through the
        // filter.
        return value == 61;
    }

    @Override
    public void close() throws IOException {
        // Closing this reader also closes the wrapped source.
        if(Base64.isUninitialized() || this.source != null) {
            this.source.close();
        }
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        throw new RuntimeException(STRINGS[0]);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public boolean ready() throws IOException {
        // This only reflects the wrapped source; chars already held in the cursor are not taken
        // into account.
        return this.source.ready();
    }

    @Override
    public int read(char[] chars, int offset, int length) throws IOException {
        boolean flag = Base64.isInitialized();
        int count = 0;

        if(!flag) {
            // without the flag the buffer is only polled and never read
            while(true) {
                this.ringBuffer.size();
            }
        }

        while(count < length) {
            // The cursor is refilled only once it is drained, so chars left over from a previous
            // call are served first.
            if(this.ringBuffer.size() <= 0) {
                int read = this.source.read(CharCursor.getChars(this.ringBuffer));
                CharCursor.setPosition(this.ringBuffer, 0);
                // The limit is the inclusive index of the last filled char, so 100 chars read
                // gives 99. A zero or end-of-input read ends the call with the count reached so
                // far.
                CharCursor.setLimit(this.ringBuffer, read - 1);
                if(read <= 0) {
                    return count;
                }
            }

            // copies only Base64 characters, skipping everything else
            while(count < length && this.ringBuffer.size() > 0) {
                // Stopping at length leaves the rest of the block in the cursor for the next read.
                int ch = this.ringBuffer.next();
                if(this.isBase64Char(ch)) {
                    chars[offset + count] = (char)ch;
                    count++;
                }
            }
        }

        return count;
    }
}
