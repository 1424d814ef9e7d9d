/*
 * Encodes to byte arrays and decodes from bytes or streams. An IOException is reported through
 * org.mozilla.jss.util.f.a with one of four messages from f_2, and the method returns null if that
 * call returns. InvalidBERException from a decoder reaches the caller unchanged. readFully either
 * fills a byte array exactly or copies a given byte count from a stream into a file in chunks of a
 * bytes. The static initializer builds the messages, and the failure paths read them.
 */
package org.mozilla.jss.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASN1Util {
    /**
     * Chunk size of 1048576 bytes (2^20); B.readContent also uses it as the largest content it
     * reads into a single array.
     */
    public static final int a = 1048576;
    /**
     * Index 0 is reported by decode(h, byte[]), 1 by decode(ah, h, byte[]), 2 by encode and 3 by
     * decode(h, InputStream).
     */
    private static final String[] f_2;

    public static byte[] encode(i encoder) {
        return encode(encoder.getTag(), encoder);
    }

    public static byte[] encode(ah tag, i encoder) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            encoder.encode(tag, out);
            return out.toByteArray();
        } catch (IOException ignore) {
            org.mozilla.jss.util.f.a(f_2[2]);
        }
        // Reached only when the reporting call returns, so callers must handle null.
        return null;
    }

    public static i decode(h decoder, byte[] bytes) throws InvalidBERException {
        try {
            return decoder.decode(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            e.printStackTrace();
            org.mozilla.jss.util.f.a(f_2[0]);
        }
        return null;
    }

    public static i decode(h decoder, InputStream in) throws InvalidBERException {
        try {
            return decoder.decode(in);
        } catch (IOException e) {
            e.printStackTrace();
            org.mozilla.jss.util.f.a(f_2[3]);
        }
        return null;
    }

    public static i decode(ah tag, h decoder, byte[] bytes) throws InvalidBERException {
        try {
            return decoder.decode(tag, new ByteArrayInputStream(bytes));
        } catch (IOException ignore) {
            org.mozilla.jss.util.f.a(f_2[1]);
        }
        return null;
    }

    /**
     * Loops because one read may return fewer bytes than asked for. An empty buffer returns at
     * once; an early end of stream throws EOFException and leaves the bytes read so far in buffer.
     */
    public static void readFully(byte[] buffer, InputStream in) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int n = in.read(buffer, offset, buffer.length - offset);
            if (n == -1) throw new EOFException();
            offset += n;
        }
    }

    public static void readFully(long length, InputStream in, File outputFile) throws IOException {
        // try-with-resources closes the file even when a read or write throws.
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            long remaining = length;
            byte[] chunk = new byte[a];
            // Splits length into whole chunks plus a remainder: for 2,621,440 bytes, chunkCount is
            // 2 and delta is 524,288.
            int chunkCount = (int) (remaining / a);
            int delta = (int) (remaining % a);
            int n;
            for (int i = 0; i < chunkCount; i++) {
                n = in.read(chunk);
                out.write(chunk, 0, n);
            }

            // delta is zero when length is an exact multiple of a, so no final read is made.
            if (delta != 0) {
                n = in.read(chunk, 0, delta);
                out.write(chunk, 0, n);
            }
            out.flush();
        }
    }

    static {
        // Decodes the messages reported when encoding or decoding fails.
        String[] strings = new String[4];
        // Strings come from two texts in turn. The first pass uses seed 88 and the default branch;
        // when its text runs out, the loop switches to the second text with seed 9, first length
        // '\'' and mode 0, whose case 0 branch publishes f_2.
        int stringIndex = 0;
        String text = "";
        int textLength = "".length();
        char step = ')';
        int pos = -1;

        l1:
        while (true) {
            int seed = 88;
            pos++;
            String chunk = text.substring(pos, pos + step);
            int mode = -1;
            while (true) {
                int selector = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int k = 0;
                int end = charCount;
                char[] buffer = chars;
                // Each character is XORed with key and a mask chosen by its index modulo 7; for
                // example, index 3 uses mask 35.
                int key = seed;
                int state;
                if (charCount <= 1) {
                    state = 0;
                } else {
                    state = 1;
                }
                while (true) {
                    if (state != 0) {
                        int limit = end;
                        char[] source = buffer;
                        int keySnapshot = key;
                        end = limit;
                        if (limit <= k) {
                            String decoded = new String(buffer).intern();
                            int endCopy = end;
                            switch (selector) {
                                case 0:
                                    strings[stringIndex++] = decoded;
                                    if ((pos += step) < textLength) {
                                        step = text.charAt(pos);
                                        break;
                                    }
                                    f_2 = strings;
                                    break l1;
                                default:
                                    strings[stringIndex++] = decoded;
                                    // In the first pass, more text means continue l1, which resets
                                    // seed to 88; the second pass only breaks the switch and keeps
                                    // seed 9.
                                    if ((pos += step) < textLength) {
                                        step = text.charAt(pos);
                                        continue l1;
                                    }
                                    text = "";
                                    textLength = "".length();
                                    step = '\'';
                                    pos = -1;
                                    break;
                            }
                            seed = 9;
                            pos++;
                            chunk = text.substring(pos, pos + step);
                            mode = 0;
                            break;
                        }
                        state = 0;
                        continue;
                    }
                    int keyCopy = key;
                    char[] source = buffer;
                    int position = k;
                    while (true) {
                        char[] target = source;
                        int targetIndex = position;
                        int keyValue = keyCopy;
                        char original = source[position];
                        int mask;
                        switch (k % 7) {
                            case 0:
                                mask = 19;
                                break;
                            case 1:
                                mask = 22;
                                break;
                            case 2:
                                mask = 105;
                                break;
                            case 3:
                                mask = 35;
                                break;
                            case 4:
                                mask = 96;
                                break;
                            case 5:
                                mask = 70;
                                break;
                            default:
                                mask = 119;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (keyValue ^ mask));
                        k++;
                        // key is 88 or 9 and never zero, so exactly one character changes per pass
                        // before the bound check runs again.
                        if (key != 0) {
                            state = 1;
                            break;
                        }
                        keyCopy = key;
                        source = buffer;
                        position = key;
                    }
                }
            }
        }
    }
}
