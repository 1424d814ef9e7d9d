package pl.com.galmelix.util;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Standard texts of the dialogs that come with the platform rather than with a bundle.
 */
public class StandardResourceManager {

    private StandardResourceManager() {
    }

    /**
     * Names of the twelve months in the default locale, January first.
     */
    public static String[] getMonths() {
        // getMonths has a thirteenth entry for lunar calendars. Copying twelve drops it and
        // returns a fresh array.
        return Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12);
    }
}
