package pl.com.galmelix.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders texts alphabetically in the given language (POLISH_CHARSET: Polish, where "ą" comes
 * after "a" and before "b"); null comes first.
 */
public class PolishStringComparator implements Comparator<String> {

    public static final Locale POLISH_CHARSET = new Locale("pl", "PL");

    private final Collator collator;

    public PolishStringComparator(Locale locale) {
        // The collator orders by the locale's alphabet, unlike String.compareTo, which orders by
        // char codes.
        collator = Collator.getInstance(locale);
    }

    @Override
    public int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // Null sorts before any text, and two nulls are equal.
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        return collator.compare(s1, s2);
    }
}
