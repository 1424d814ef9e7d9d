package pl.com.galmelix.util;

import java.util.Comparator;

/**
 * Porównuje napisy według zdefiniowanej kolejności znaków. Znaki spoza
 * tej kolejności trafiają za nią, uporządkowane według
 * {@link Character#getNumericValue(char)}.
 */
public class CharOrderComparator implements Comparator<String> {

    /** Znaki w zadanej kolejności. */
    private char[] chars;

    /** Pusta kolejność znaków. */
    public static final char[] EMPTY_CHARS = {};

    /**
     * Konstruuje komparator z pustą kolejnością znaków.
     */
    public CharOrderComparator() {
        chars = EMPTY_CHARS;
    }

    /**
     * Konstruuje komparator z podaną kolejnością znaków.
     *
     * @param chars znaki w kolejności; {@code null} lub pusta tablica
     *      daje pustą kolejność
     *
     * @see	#compare
     */
    public CharOrderComparator(char[] chars) {

        this.chars = EMPTY_CHARS;

        if (chars == null) {
            // brak kolejności znaków
        } else {
            
            if (chars.length > 0) this.chars = chars;
        }

    }
    
    /**
     * Porównuje dwa napisy. Różne napisy porównuje znak po znaku według
     * {@link #compareChars}; gdy wszystkie wspólne znaki są równe,
     * decyduje długość.
     *
     * @param s1 pierwszy napis
     * @param s2 drugi napis
     * @return liczba ujemna, zero lub dodatnia
     */
    @Override
    public int compare(String s1, String s2) {

        int sync = 0;

        if ((sync = s1.compareTo(s2)) != 0) {
            sync = 0;
            for (int i = 0; s1.length() > i && s2.length() > i; i++) {
                if ((sync = compareChars(s1.charAt(i), s2.charAt(i))) != 0) {
                    break;
                }
            }
            if (sync == 0) {
                // Wspólny początek; decyduje długość.
                sync = s1.length() >= s2.length() ? 1 : -1;
            }
        }
        return sync;
    }

    /**
     * Porównuje dwa znaki według ich pozycji w kolejności; znaki spoza
     * niej dostają pozycję za nią.
     * @param ch1 pierwszy znak
     * @param ch2 drugi znak
     * @return 0 dla równych znaków, -1 gdy pierwszy jest wcześniej, inaczej 1
     */
    public int compareChars(char ch1, char ch2) {
        int sync = 0;
        int al1 = -1;
        int al2 = -1;
        if (ch1 == ch2) return sync;
        for (int alpha = 0; alpha < chars.length; alpha++) {
            if (alpha >= 0) {
                if (al1 >= 0) {
                    if (al2 >= 0) {
                        break;
                    }
                }
            }
            if (chars[alpha] == ch1) al1 = alpha;
            if (chars[alpha] == ch2) al2 = alpha;
        }
        if (al1 < 0) al1 = chars.length + Character.getNumericValue(ch1);
        if (al2 < 0) al2 = chars.length + Character.getNumericValue(ch2);
        sync = (al1 < al2) ? -1 : 1;
        return sync;
    }

}
