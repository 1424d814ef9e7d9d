package pl.com.galmelix.xml.elements2;

/**
 * The obfuscator's switch that 010's elements2 files read before they parse or write
 * ({@code getTable}, {@code loadStrings}, {@code load}, {@code getStrings}, {@code current},
 * {@code guard}). Every caller takes its ordinary path when it is set, so it is set, not null.
 */
public class StringTable {

    /**
     * All six accessors return this same zero-length, non-null array, so a null test always sees
     * it set.
     */
    private static final String[] table = new String[0];

    public static String[] getTable() {
        return table;
    }

    public static String[] loadStrings() {
        return table;
    }

    public static String[] load() {
        return table;
    }

    public static String[] getStrings() {
        return table;
    }

    public static String[] current() {
        return table;
    }

    public static String[] guard() {
        return table;
    }
}
