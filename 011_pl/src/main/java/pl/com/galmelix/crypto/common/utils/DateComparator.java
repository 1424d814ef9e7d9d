/*
 * Orders KeyEntry objects by their date field, ascending, reading it through the package-private
 * KeyEntry.dateOf.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;

public class DateComparator implements Comparator<KeyEntry> {

    @Override
    public int compare(KeyEntry a, KeyEntry b) {
        // A null date on either side returns -1.
        if (KeyEntry.dateOf(a) == null) {
            return -1;
        }
        if (KeyEntry.dateOf(b) == null) {
            return -1;
        }
        return KeyEntry.dateOf(a).compareTo(KeyEntry.dateOf(b));
    }

}
