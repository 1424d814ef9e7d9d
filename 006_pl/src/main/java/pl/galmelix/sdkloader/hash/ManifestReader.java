/*
 * Reads main-section attributes from jar manifests, either from the manifest found relative to a
 * loaded class or from a jar file on disk. Attribute names, a resource suffix, a path and an error
 * format come from a table decoded in the static initializer, using the same chunked XOR scheme as
 * the verifier but with different masks. signerAttribute publishes one of those names so callers
 * can ask for it.
 */
package pl.galmelix.sdkloader.hash;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * ManifestReader contains methods to read values from manifest file.
 */
public class ManifestReader {
    /**
     * Set once from the first decoded string.
     */
    public static final String signerAttribute;
    private static final String[] strings;

    static {
        // Strings are stored XOR-masked in length-prefixed chunks.
        String[] decoded = new String[5];
        int count = 0;
        String[] parts = {"", ""};
        // Lengths of the first chunk in each part; later lengths come from the char following each
        // chunk.
        int[] firstChunkLengths = {22, 22};
        for (int part = 0; part < parts.length; part++) {
            String data = parts[part];
            int chunkLength = firstChunkLengths[part];
            int index = -1;
            do {
                index++;
                char[] chars = data.substring(index, index + chunkLength).toCharArray();
                int position = 0;
                do {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 59;
                            break;
                        case 1:
                            mask = 109;
                            break;
                        case 2:
                            mask = 35;
                            break;
                        case 3:
                            mask = 22;
                            break;
                        case 4:
                            mask = 80;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 94;
                            break;
                    }
                    chars[position] ^= mask;
                } while (++position < chars.length);
                // Stored in order across both parts, so strings[0] comes from the first chunk of
                // the first part.
                decoded[count++] = new String(chars).intern();
                // Skips past the chunk; the next char, if any, sets the next chunk's length and is
                // stepped over by index++.
                index += chunkLength;
                if (index < data.length()) {
                    chunkLength = data.charAt(index);
                }
            } while (index < data.length());
        }
        strings = decoded;
        signerAttribute = strings[0];
    }

    /**
     * Return attribute value from specified manifest file.
     *
     * @param sourceClass  class whose location is used to find the manifest
     * @param attributeName attribute
     * @return attribute value, or an empty string if it is missing or can't be read
     */
    public static String getManifestValue(Class<?> sourceClass, String attributeName) {
        try {
            // The class's own resource URL shows where it was loaded from; a prefix of that URL
            // plus a fixed path from the table forms the manifest URL.
            String mfUrl = sourceClass.getResource(sourceClass.getSimpleName() + strings[1]).toString();
            String baseUrl = mfUrl.substring(0, mfUrl.lastIndexOf("") + 1);
            String url = baseUrl + strings[2];

            Manifest manifest = new Manifest(new URL(url).openStream());
            String version = manifest.getMainAttributes().getValue(attributeName);
            // A missing attribute gives an empty string, as does an I/O failure below, so callers
            // cannot tell the two apart.
            return version != null ? version : "";
            
        } catch (IOException e) {
            // Reports the attribute name, the error message and the class name on standard error
            // instead of throwing.
            System.err.printf(strings[4], attributeName, e.getMessage(), sourceClass.getName());
            return "";

        }
        
    }

    /**
     * Return value from provided jar file.
     *
     * @param jarFile jar file
     * @return attribute value
     */
    public static String getJarManifestValue(File jarFile) throws IOException {
        JarFile jar = null;
        try {
            // Unlike getManifestValue, this throws on I/O failure, and it reads a fixed attribute
            // name from the table rather than one the caller passes in.
            jar = new JarFile(jarFile);
            Manifest manifest = jar.getManifest();
            return manifest.getMainAttributes().getValue(strings[3]);
            
        } catch (IOException e) {
            throw e;

        } finally {
            // Closes the jar even if reading the manifest fails; jar is null only when opening it
            // failed.
            if (jar != null) {
                jar.close();
            }
            
        }
    }

}
