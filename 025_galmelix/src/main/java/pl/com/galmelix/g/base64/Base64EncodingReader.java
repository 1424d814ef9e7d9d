/*
 * Exposes a byte stream as its Base64 text through the Reader interface. fillBuffer reads up to
 * 49152 bytes from the InputStream, splits each three-byte group into four 6-bit alphabet indices,
 * and writes the chars, padded with '=', into a 65536-char CharScanner. read and ready drain that
 * scanner and call fillBuffer again only when it is empty. The sizes match: 49152 bytes are 16384
 * groups, which encode to exactly 65536 chars. mark and skip throw, and read returns the count
 * reached once the input yields no more bytes.
 */
package pl.com.galmelix.g.base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import pl.com.galmelix.util.ParameterValidator;


public class Base64EncodingReader extends Reader
{
    private char[] alphabet = null;
    private InputStream input = null;
    private byte[] buffer = new byte[49152];
    private CharScanner ringBuffer
            = new CharScanner(
            this, 65536);
    private static final String[] STRINGS;

    // Unpacks the message table from the packed string.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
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
                        key = 58;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 41;
                        break;
                    case 4:
                        key = 23;
                        break;
                    case 5:
                        key = 23;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (31 ^ key));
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

    public Base64EncodingReader(InputStream input) {
        ParameterValidator.assertNotNull(STRINGS[2], input);
        this.input = input;
        // The alphabet is indexed with the 6-bit values 0..63 that fillBuffer computes.
        this.alphabet = Base64.getEncodeTable();
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        throw new RuntimeException(STRINGS[1]);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public boolean ready() throws IOException {
        boolean flag = Base64.isInitialized();
        int available = this.ringBuffer.size();
        if(!flag) {
            return (available & 1) != 0;
        }

        // If chars are already buffered the answer is true at once. Otherwise it encodes the next
        // chunk, which can block on the input, and reports whether anything came out.
        if(available > 0) {
            return true;
        }

        this.fillBuffer();
        available = this.ringBuffer.size();
        return available > 0;
    }

    @Override
    public int read(char[] chars, int offset, int length) throws IOException {
        boolean flag = Base64.isUninitialized();
        int count = 0;
        int index = 0;
        // In the initialized case checkBounds starts true, so the length check runs before every
        // copy, including the first; a length of 0 returns 0 without touching the input.
        boolean checkBounds = !flag;

        while(true) {
            if(checkBounds && index >= length) {
                if(!flag) {
                    return count;
                }
            } else {
                int available = this.ringBuffer.size();
                // An empty scanner triggers one refill. If that refill produces nothing, the input
                // is exhausted and the chars copied so far are returned.
                if(!flag && available == 0) {
                    this.fillBuffer();
                    available = this.ringBuffer.size();
                    if(available == 0) {
                        return count;
                    }
                }
            }

            chars[offset + index] = (char)this.ringBuffer.next();
            count++;
            index++;
            checkBounds = true;
        }
    }

    @Override
    public void reset() throws IOException {
        this.input.reset();
    }

    @Override
    public long skip(long count) throws IOException {
        throw new RuntimeException(STRINGS[0]);
    }

    // Reads the next chunk of the input and stores its Base64 form in the ring buffer.
    private void fillBuffer() throws IOException {
        boolean flag = Base64.isInitialized();
        // One read call may return fewer than 49152 bytes, and only bytesRead bytes are encoded.
        int bytesRead = this.input.read(this.buffer);
        int encodedLength = bytesRead;
        if(flag) {
            if(bytesRead <= 0) {
                return;
            }
            // encodedLength is the unpadded char count, rounded up: 1 byte gives (4+2)/3 = 2, 2
            // bytes give 3, and 3 bytes give 4.
            encodedLength = (bytesRead * 4 + 2) / 3;
        }

        int inPos = 0;
        int outPos = 0;
        boolean checkEnd = flag;
        while(true) {
            if(checkEnd && inPos >= bytesRead) {
                // The scanner is rewound to 0 and its limit set to the inclusive last index.
                // outPos is a multiple of 4 here, so 5 bytes give 8 chars and a limit of 7.
                CharScanner.setPosition(this.ringBuffer, 0);
                if(flag) {
                    CharScanner.setLimit(this.ringBuffer, outPos - 1);
                    return;
                }
            }

            int first = this.buffer[inPos++] & 0xff;
            int second;
            if(flag) {
                // Bytes past the end of the chunk count as zero, so a final group of one or two
                // bytes can still be split into four indices.
                if(inPos < bytesRead) {
                    second = this.buffer[inPos++] & 255;
                } else {
                    second = 0;
                }
            } else {
                second = inPos & bytesRead;
            }

            int third;
            if(flag) {
                if(inPos < bytesRead) {
                    third = this.buffer[inPos++] & 255;
                } else {
                    third = 0;
                }
            } else {
                third = inPos & bytesRead;
            }

            // For example, bytes 77, 97 and 110 give the indices 19, 22, 5 and 46.
            int index0 = first >>> 2;
            int index1 = (first & 3) << 4 | second >>> 4;
            int index2 = (second & 0xf) << 2 | third >>> 6;
            int index3 = third & 0x3f;

            CharScanner.getChars(this.ringBuffer)[outPos++] = this.alphabet[index0];
            CharScanner.getChars(this.ringBuffer)[outPos++] = this.alphabet[index1];

            // positions past the encoded length get the padding character 61 ('=')
            char[] chars = CharScanner.getChars(this.ringBuffer);
            int value = outPos;
            if(flag) {
                // For a one-byte chunk encodedLength is 2, so outPos 2 and 3 both get '='; for a
                // two-byte chunk only outPos 3 does.
                value = outPos < encodedLength ? (int)this.alphabet[index2] : 61;
            }
            chars[outPos] = (char)value;
            outPos++;

            chars = CharScanner.getChars(this.ringBuffer);
            value = outPos;
            if(flag) {
                value = outPos < encodedLength ? (int)this.alphabet[index3] : 61;
            }
            chars[outPos] = (char)value;
            outPos++;

            checkEnd = true;
        }
    }
}
