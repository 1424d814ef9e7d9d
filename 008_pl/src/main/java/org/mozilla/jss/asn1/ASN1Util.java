/*
 * Helpers that encode an ASN.1 value to bytes, decode bytes or streams through a template, and
 * read exact lengths for decoders. The encode and decode helpers catch IOException, pass one of
 * four stored messages to org.mozilla.jss.util.f.a and then return null. InvalidBERException from
 * a template still reaches the caller. readFully either fills an array or copies a given number of
 * octets to a file in chunks of a bytes, and B.readContents uses the same limit.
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
     * Chunk size of 1048576 bytes (1024 × 1024). It is the buffer size for copying to a file and
     * the largest length B reads into a single array.
     */
    public final static int a = 1048576;
    /**
     * Holds four messages, one per failing helper: index 0 for encode, 1 for stream decode, 2 for
     * byte-array decode and 3 for tagged byte-array decode.
     */
    private static final String[] f_2;

    // decodes the obfuscated string table: two blocks of length-prefixed chunks, each with its own key
    static {
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int chunkLength = 39;
        int key = 4;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[index] ^= key ^ mask;
            } while (++index < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos++);
            } else if (key == 4) {
                data = "";
                chunkLength = 41;
                key = 16;
                pos = 0;
            } else {
                break;
            }
        }
        f_2 = strings;
    }

    public static byte[] encode(i value) {
        // Encodes under the tag the value reports through getTag.
        return encode(value.getTag(), value);
    }

    /**
     * Builds the bytes in memory, and returns null only when the catch block completes normally.
     */
    public static byte[] encode(ah tag, i value) {
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();
            value.encode(tag, bos);
            return bos.toByteArray();
        } catch (IOException exception) {
            org.mozilla.jss.util.f.a(f_2[0]);
        }
        return null;
    }

    /**
     * Catches only IOException, printing the stack trace and passing the message before returning
     * null; InvalidBERException from the template propagates.
     */
    public static i decode(h template, byte[] bytes) throws InvalidBERException {
        i result = null;
        try {
            result = template.decode(new ByteArrayInputStream(bytes));
        } catch (IOException ex) {
            ex.printStackTrace();
            org.mozilla.jss.util.f.a(
                    f_2[2]);
            return null;
        }
        return result;
    }

    /**
     * Does not close the stream, and on IOException result stays null and is returned.
     */
    public static i decode(h template, InputStream input) throws InvalidBERException {
        i result = null;
        try {
            result = template.decode(input);
        } catch (IOException ex) {
            ex.printStackTrace();
            org.mozilla.jss.util.f.a(
                    f_2[1]);
        }
        return result;
    }

    /**
     * Decodes under the given tag instead of the template's default, and unlike the other
     * byte-array variant it prints no stack trace.
     */
    public static i decode(ah tag,
            h template, byte[] bytes) throws InvalidBERException {
        i result = null;
        try {
            result = template.decode(tag, new ByteArrayInputStream(bytes));
        } catch (IOException ex) {
            org.mozilla.jss.util.f.a(
                    f_2[3]);
            return null;
        }
        return result;
    }

    /**
     * Loops because one read may return fewer bytes than asked for. An empty dest returns at once,
     * and end of stream before dest is full raises EOFException, with the bytes read so far left
     * in dest.
     */
    public static void readFully(byte[] dest, InputStream in) throws IOException {
        int offset = 0;
        int bytesRead = 0;
        while (offset < dest.length) {
            bytesRead = in.read(dest, offset, dest.length - offset);
            if (bytesRead == -1) {
                throw new EOFException();
            }
            offset += bytesRead;
        }
    }

    /**
     * Copies exactly octetsNo bytes from in to file. Try-with-resources closes the file even when
     * a read fails, so whatever was already written stays in it.
     */
    public static void readFully(long octetsNo, InputStream in, File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buff = new byte[a];
            // Example: an octetsNo of 2,500,000 gives buffCount 2 full buffers of 1,048,576 bytes
            // and last 402,848.
            int buffCount = (int) octetsNo / a;
            int last = (int) octetsNo % a;

            for (int i = 0; i < buffCount; i++) {
                readFully(buff, in);
                fos.write(buff, 0, buff.length);
            }
            if (last != 0) {
                // The remainder gets an array of its own exact size, so readFully stops at
                // octetsNo and never consumes bytes beyond it.
                byte[] rest = new byte[last];
                readFully(rest, in);
                fos.write(rest, 0, last);
            }
            fos.flush();
        }
    }
}
