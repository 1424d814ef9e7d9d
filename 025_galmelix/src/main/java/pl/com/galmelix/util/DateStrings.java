package pl.com.galmelix.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Narzędzie do formatowania dat.
 */
public class DateStrings {

    /** Maska używana przy odszyfrowaniu tekstów. */
    private static final int[] TEXT_MASK = {97, 121, 10, 91, 109, 114, 79};

    /**
     * Teksty dat, odszyfrowywane przy ładowaniu klasy.
     */
    private static final String[] dateTexts = new String[40];

    static {
        int count = decode("", '\b', 124, 0);
        decode("", '\u0002', 24, count);
    }

    /** Nazwy miesięcy używane w pełnej dacie. Indeks jak w Calendar.MONTH. */
    private static final String[] genitiveMonthNames = new String[] {
        getDateText(16), getDateText(21), getDateText(6), getDateText(9),
        getDateText(28), getDateText(5), getDateText(22), getDateText(19),
        getDateText(10), getDateText(7), getDateText(24), getDateText(8)
    };

    /** Nazwy miesięcy zwracane przez {@link #monthName(int)}. */
    private static final String[] monthNames = new String[] {
        getDateText(27), getDateText(1), getDateText(20), getDateText(14),
        getDateText(31), getDateText(0), getDateText(35), getDateText(13),
        getDateText(23), getDateText(15), getDateText(4), getDateText(33),
    };

    /** Nazwy dni tygodnia. Indeks to Calendar.DAY_OF_WEEK - 1 (0 = niedziela). */
    private static final String[] longWeekdays = new String[] {
        getDateText(17), getDateText(26), getDateText(37), getDateText(25),
        getDateText(18), getDateText(38), getDateText(3)
    };

    /** Skrócone nazwy dni tygodnia. Indeks jak w longWeekdays. */
    private static final String[] shortWeekdays = new String[] {
        getDateText(36), getDateText(30), getDateText(2), getDateText(29),
        getDateText(39), getDateText(32), getDateText(34),
    };

    /**
     * Nie używać.
     */
    private DateStrings() {
    }

    /**
     * Odszyfrowuje kolejne fragmenty zapisu do tablicy tekstów.
     * Każdy następny fragment poprzedzony jest znakiem z jego długością.
     * @param encoded zaszyfrowany zapis
     * @param chunkLength długość pierwszego fragmentu
     * @param key klucz fragmentów
     * @param index pierwsza wolna pozycja w tablicy tekstów
     * @return następna wolna pozycja w tablicy tekstów
     */
    private static int decode(String encoded, int chunkLength, int key, int index) {
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ TEXT_MASK[i % 7]));
                i++;
            } while (i < chars.length);
            dateTexts[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
                return index;
            }
            chunkLength = encoded.charAt(pos);
        }
    }

    private static String getDateText(int index) {
        return dateTexts[index];
    }

    /**
     * Formatuje datę dzisiejszą.
     * @param showWeekday czy pokazać dzień tygodnia
     * @return sformatowana data
     */
    public static String formatToday(boolean showWeekday) {
        return formatDate(new Date(), showWeekday);
    }

    /**
     * Formatuje datę: opcjonalnie dzień tygodnia, potem dzień, miesiąc i rok.
     * @param d data do sformatowania
     * @param showWeekday czy pokazać dzień tygodnia
     * @return sformatowana data
     */
    public static String formatDate(Date d, boolean showWeekday) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        int yyy = cal.get(GregorianCalendar.YEAR);
        int momo = cal.get(GregorianCalendar.MONTH);
        int dzz = cal.get(GregorianCalendar.DAY_OF_MONTH);
        int dztydz = cal.get(GregorianCalendar.DAY_OF_WEEK);
        StringBuffer data = new StringBuffer();
        if (showWeekday) {
            data.append(shortWeekdays[dztydz - 1]);
            data.append(getDateText(11));
        }
        data.append(dzz);
        data.append(" ");
        data.append(genitiveMonthNames[momo]);
        data.append(" ");
        data.append(yyy);
        data.append(getDateText(12));
        return data.toString();
    }

    /**
     * Formatuje datę podaną jako rok, miesiąc i dzień.
     * @param yyyy rok
     * @param mm miesiąc
     * @param dd dzień
     * @param showWeekday czy pokazywać dzień tygodnia
     * @return sformatowana data
     */
    public static String formatYmd(int yyyy, int mm, int dd, boolean showWeekday) {
        return formatDate(DateTimeHelper.toDate(yyyy, mm, dd), showWeekday);
    }

    /**
     * Skrócona nazwa dnia tygodnia dla dzisiejszej daty.
     * @return string
     */
    public static String shortWeekdayToday() {
        return shortWeekday(new Date());
    }

    /**
     * Zwraca nazwę dnia tygodnia z jakiejś daty, skróconą.
     * @param d data
     * @return string
     */
    public static String shortWeekday(Date d) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        return shortWeekdays[weekday-1];
    }

    /**
     * Zwraca nazwę dnia tygodnia z jakiejś daty.
     * @param d data
     * @return string
     */
    public static String longWeekday(Date d) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        return longWeekdays[weekday-1];
    }

    /**
     * Miesiąc.
     * @param mm numer miesiąca liczony od 1
     * @return string
     */
    public static String monthName(int mm) {
        return monthNames[mm-1];
    }
}
