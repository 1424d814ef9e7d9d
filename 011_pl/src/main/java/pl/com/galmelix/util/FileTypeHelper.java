package pl.com.galmelix.util;

import java.util.Locale;

/**
 * The kind of a native library file, told by its file name's extension: the provider manager
 * compares it with the operating system before it loads a PKCS#11 library.
 */
public class FileTypeHelper {

    public enum FileType {
        DLL, SO, DYLIB, NON_DETERMINED
    }

    /** The library type of the file name (a path or a bare name); NON_DETERMINED for any other. */
    public static FileType getFromFileNameExtension(String fileName) {
        if (fileName == null)
            return FileType.NON_DETERMINED;
        // Locale.ROOT keeps the match independent of the default locale, for example a Turkish
        // dotless i.
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".dll"))
            return FileType.DLL;
        // Versioned names count too: "libx.so.1" and "libx.so.1.2.3" are SO, but "libx.so.a" is
        // not.
        if (name.endsWith(".so") || name.matches(".*\\.so(\\.\\d+)+"))
            return FileType.SO;
        if (name.endsWith(".dylib"))
            return FileType.DYLIB;
        return FileType.NON_DETERMINED;
    }
}
