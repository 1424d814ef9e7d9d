/*
 * Helpers for file names and for reading files, classpath resources and streams into strings or
 * byte arrays. The "overrideable" readers look for a file with the resource's name in the folder
 * holding this code's jar or class directory (found through getJarFolder and getParentDirectory).
 * They read that file if it is readable and fall back to the classpath resource otherwise. Every
 * reader funnels through one buffered loop that collects the stream in memory, and text is decoded
 * as UTF-8.
 */
package pl.gov.zendetor.giif.signencrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemUtils {

    /**
     * Chunk size for each read call; whole streams are still collected however large they are.
     */
    private static final int READ_BUFFER_SIZE = 1024;

    private static final Logger log = LoggerFactory.getLogger(FileSystemUtils.class);

    /**
     * Returns file basename, ie. without extension
     */
    public static String getBaseName(File inputFile) {
        String inputFileName = inputFile.getName();
        int indexOfLastDot = inputFileName.lastIndexOf('.');
        // Requiring the dot past index 0 keeps dot-files whole: "report.tar.gz" gives
        // "report.tar", while ".profile" and "README" come back unchanged.
        boolean suffixFound = indexOfLastDot > 0;
        if (suffixFound) {
            return inputFileName.substring(0, indexOfLastDot);
        } else {
            return inputFileName;
        }
    }

    /**
     * Returns file extension with dot.
     */
    public static String getExtension(File inputFile) {
        String inputFileName = inputFile.getName();
        int indexOfLastDot = inputFileName.lastIndexOf('.');
        // Same dot rule as getBaseName, so "report.tar.gz" gives ".gz", while ".profile" and
        // "README" give null.
        boolean suffixFound = indexOfLastDot > 0;
        if (suffixFound) {
            return inputFileName.substring(indexOfLastDot);
        } else {
            return null;
        }
    }

    /**
     * Returns parent directory of given file, if passed file is directory
     * then returns passed file.
     */
    public static File getParentDirectory(File location) {
        // isDirectory is false for paths that do not exist, so a missing path also climbs upward;
        // a relative name such as "out.txt" has no parent and ends as null.
        while (location != null && !location.isDirectory()) {
            location = location.getParentFile();
        }
        return location;
    }
    
    /**
     * Returns path to folder with jar file of specified class or null if not found.
     * @param forClass class whose code source is looked up
     */
    public static File getJarFolder(Class forClass) {
        try {
            // The code source can be absent, for example for classes from the bootstrap loader,
            // hence the null check.
            CodeSource codeSource = forClass.getProtectionDomain().getCodeSource();
            if (codeSource == null) {
                return null;
            }
            URI locationURI = codeSource.getLocation().toURI();
            // Only local file locations can become a File; any other scheme yields null.
            if (!"file".equals(locationURI.getScheme())) {
                return null;
            }
            File location = new File(locationURI);
            // A jar location is a file, so its folder is returned; an exploded classes directory
            // is returned as is.
            return getParentDirectory(location);
        } catch (URISyntaxException ex) {
            return null;
        }
    }

    /**
     * Logs and throws IllegalArgumentException for a missing file first, then for an unreadable
     * one, using fileUse as the label in both messages.
     */
    public static void verifyIfReadable(String fileUse, File file) {
        if (!file.exists()) {
            log.error("{} file {} does not exist.", fileUse, file);
            throw new IllegalArgumentException(fileUse + " file " + file + " does not exist.");

        } else if (!file.canRead()) {
            log.error("{} file {} is not readable.", fileUse, file);
            throw new IllegalArgumentException(fileUse + " file " + file + " is not readable.");
        }
    }

    public static String readOverrideableResourceToString(Class forClass, String resource) throws IOException {
        File jarFolder = getJarFolder(forClass);
        // When getJarFolder returns null, File treats the resource as a path on its own, resolved
        // against the working directory.
        File file = new File(jarFolder, resource);
        // A readable file beside the jar takes precedence over the copy bundled in the jar.
        if (file.canRead()) {
            log.debug("Reading overrideable resource from file: {}", file);
            return readFileToString(file);
        } else {
            log.debug("Cannot read overridable resource from file: {}, fallback to resource bundled in jar.", file);
            return readResourceToString(forClass, resource);
        }
    }

    public static byte[] readOverrideableResourceToBytes(Class forClass, String resource) throws IOException {
        File jarFolder = getJarFolder(forClass);
        File file = new File(jarFolder, resource);
        if (file.canRead()) {
            log.debug("Reading overrideable resource from file: {}", file);
            return readFileToBytes(file);
        } else {
            log.debug("Cannot read overridable resource from file: {}, fallback to resource bundled in jar.", file);
            return readResourceToBytes(forClass, resource);
        }
    }

    /**
     * Returns resource input stream.
     * @return InputStream or null if class resource does not exist.
     */
    public static InputStream getOverridableResourceInputStream(Class forClass, String resource) {
        // Same lookup order as the other overrideable readers; the caller owns the returned stream
        // and must close it.
        File jarFolder = getJarFolder(forClass);
        File file = new File(jarFolder, resource);
        if (file.canRead()) {
            log.debug("Reading overrideable resource from file: {}", file);
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException ex) {
                // canRead passed, but opening can still fail if the file changes in between; the
                // checked exception is wrapped as unchecked.
                throw new IllegalStateException("Error opening file " + file, ex);                
            }
        } else {
            log.debug("Cannot read overridable resource from file: {}, fallback to resource bundled in jar.", file);
            // May return null when the class cannot find the resource.
            return forClass.getResourceAsStream(resource);
        }
    }


    /**
     * Returns resource as string or null if resource does not exist.
     * @return String or null if class resource does not exist.
     */
    public static String readResourceToString(Class forClass, String resource) throws IOException {
        // Class.getResourceAsStream resolves a name without a leading slash relative to the
        // class's package, and a name with one from the classpath root.
        try (InputStream inputStream = forClass.getResourceAsStream(resource)){
            if (inputStream == null) {
                return null;
            }
            return readInputStreamToString(inputStream);
        }
    }

    public static String readFileToString(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)){
            return readInputStreamToString(is);
        }
    }

    public static byte[] readFileToBytes(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)){
            return readInputStreamToBytes(is);
        }
    }

    /**
     * Does not close the input stream; each caller closes it through its own try-with-resources.
     */
    private static ByteArrayOutputStream readInputStreamToByteArrayOutputStream(InputStream is) throws IOException {
        ByteArrayOutputStream collectorStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[READ_BUFFER_SIZE];
        int bytesRead;
        // read returns -1 only at end of stream, and a shorter count is possible on any call, so
        // only bytesRead bytes are copied.
        while ((bytesRead = is.read(buffer)) != -1) {
            collectorStream.write(buffer, 0, bytesRead);
        }
        return collectorStream;
    }

    public static String readInputStreamToString(InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream collectorStream = readInputStreamToByteArrayOutputStream(inputStream)) {
            // Bytes are decoded as UTF-8 regardless of the platform's default charset.
            return collectorStream.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static byte[] readInputStreamToBytes(InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream collectorStream = readInputStreamToByteArrayOutputStream(inputStream)) {
            return collectorStream.toByteArray();
        }
    }

    public static byte[] readResourceToBytes(Class forClass, String resource) throws IOException {
        // Unlike readResourceToString, there is no null check here before reading.
        try (InputStream inputStream = forClass.getResourceAsStream(resource)) {
            return readInputStreamToBytes(inputStream);
        }
    }

}
