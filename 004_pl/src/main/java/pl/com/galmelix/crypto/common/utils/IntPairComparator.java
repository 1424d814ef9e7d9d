/*
 * Compares EncryptedFileData by the two-int arrays that indexesOf returns. With a non-null cache,
 * the result is 0 only when both elements match. It is 1 when efd1's first element is at most
 * efd2's and its second element is greater, and -1 otherwise. For example, {2,5} vs {3,4} gives 1,
 * {2,5} vs {2,5} gives 0, and {3,1} vs {2,1} gives -1.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;

public class IntPairComparator implements Comparator<EncryptedFileData> {
    @Override
    public int compare(EncryptedFileData efd1, EncryptedFileData efd2) {
        int[] q;
        q = CryptoException.getCache();
        if (q != null) {
            if (efd1 == null || efd2 == null) {
                return -1;
            }
            if (EncryptedFileData.indexesOf(efd1) == null || EncryptedFileData.indexesOf(efd2) == null) {
                return -1;
            }
        }
        int[] efd1a = EncryptedFileData.indexesOf(efd1);
        int[] efd2a = EncryptedFileData.indexesOf(efd2);
        if (q != null && efd1a[0] <= efd2a[0] && efd1a[1] > efd2a[1]) {
            return 1;
        }
        if (efd1a[0] == efd2a[0]) {
            if (q == null) {
                return efd1a[1];
            }
            if (efd1a[1] == efd2a[1]) {
                return 0;
            }
        }
        return -1;
    }
}
