/*
 * Copies input streams into temp files or byte arrays, and measures files by opening them. Each
 * method reads NodeCache.getNodes() once. With a non-null array, it copies in full and closes both
 * the input and the output. With null, it returns after the early steps its comments describe. On
 * failure, streams are closed before the original error is rethrown.
 */
package pl.com.galmelix.stream2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.com.galmelix.xml.XmlNodeHolder;

public class StreamUtils {

    public StreamUtils() {
    }

    /**
     * Wraps the array in a ByteArrayInputStream and hands it to the stream overload, which also
     * closes it.
     */
    public static File writeTempFile(String prefix, String suffix, byte[] bytes) throws IOException {
        File temp;
        InputStream inputStream = new ByteArrayInputStream(bytes);
        temp = writeTempFile(prefix, suffix, inputStream);
        return temp;
    }

    public static File writeTempFile(String prefix, String suffix, InputStream is) throws IOException {
        File temp;
        XmlNodeHolder[] guard = NodeCache.getNodes();

        // File.createTempFile requires a prefix of at least three characters and uses the default
        // temp directory; deleteOnExit removes the file when the JVM exits normally.
        temp = File.createTempFile(prefix, suffix);
        temp.deleteOnExit();

        try {
            OutputStream fos = new FileOutputStream(temp);
            try {
                int read;
                // Copies in 1024-byte chunks, so a 2500-byte input is written as 1024, 1024 and
                // 452 bytes.
                byte[] buff = new byte[1024];

                while ((read = is.read(buff)) != -1) {
                    fos.write(buff, 0, read);
                    // without a guard only the first chunk is copied and both streams stay open
                    if (guard == null) {
                        return temp;
                    }
                }
                fos.flush();
            } catch (Throwable throwable) {
                try {
                    fos.close();
                } catch (Throwable e) {
                    throwable.addSuppressed(e);
                    if (guard == null) {
                        fos.close();
                    }
                }
                throw throwable;
            }
            if (guard == null) {
                return temp;
            }
            fos.close();
        } catch (Throwable throwable) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw throwable;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        byte[] result;
        XmlNodeHolder[] guard = NodeCache.getNodes();

        try {
            // Collects chunks in memory. toByteArray returns a new array of exactly the bytes
            // written, or an empty array for an empty stream.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                int read;
                byte[] buffer = new byte[1024];
                // without a guard one chunk is read but not kept
                while ((read = is.read(buffer)) != -1 && guard != null) {
                    bos.write(buffer, 0, read);
                }
                result = bos.toByteArray();
            } catch (Throwable throwable) {
                try {
                    bos.close();
                } catch (Throwable e) {
                    throwable.addSuppressed(e);
                    if (guard == null) {
                        bos.close();
                    }
                }
                throw throwable;
            }
            if (guard == null) {
                return result;
            }
            bos.close();
        } catch (Throwable throwable) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw throwable;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The size is the count that available() reports on a freshly opened FileInputStream, which
     * for a regular file is its length as an int.
     */
    public static int sizeOf(final File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        XmlNodeHolder[] guard = NodeCache.getNodes();

        int size;
        try {
            size = fis.available();
        } catch (Throwable throwable) {
            try {
                fis.close();
            } catch (Throwable e) {
                throwable.addSuppressed(e);
                if (guard == null) {
                    fis.close();
                }
            }
            throw throwable;
        }
        // The stream is closed here on success; the handler above closes it on failure.
        fis.close();
        return size;
    }
}
