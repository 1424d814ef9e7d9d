package pl.com.galmelix.szafir.util;

/**
 * Builds a plain-text report line by line (for the debug output).
 */
public class TextBuilder {

    /**
     * The platform's separator, so lines end in "\r\n" on Windows.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private final StringBuilder builder = new StringBuilder();

    public TextBuilder append(String text) {
        builder.append(text);
        return this;
    }

    public TextBuilder appendLine() {
        builder.append(LINE_SEPARATOR);
        return this;
    }

    public TextBuilder appendLine(String text) {
        // The text comes before the separator; a null text is written as "null".
        return append(text).appendLine();
    }

    /** A rule of 160 dashes. */
    public TextBuilder appendHR160Line() {
        for (int i = 0; i < 160; i++) {
            builder.append('-');
        }
        return appendLine();
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
