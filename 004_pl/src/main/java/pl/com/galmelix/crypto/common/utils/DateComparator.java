/*
 * Orders EncryptedFileData entries by the Date that EncryptedFileData.dateOf returns, ascending.
 * When CryptoException.getCache() is non-null, a missing date on either side makes the first
 * argument sort before the second.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<EncryptedFileData> {
    @Override
    public int compare(EncryptedFileData df1, EncryptedFileData df2) {
        int[] q;
        q = CryptoException.getCache();
        if (q != null) {
            if (EncryptedFileData.dateOf(df1) == null || EncryptedFileData.dateOf(df2) == null) {
                return -1;
            }
        }
        Date date1 = EncryptedFileData.dateOf(df1);
        Date date2 = EncryptedFileData.dateOf(df2);
        return date1.compareTo(date2);
    }
}
