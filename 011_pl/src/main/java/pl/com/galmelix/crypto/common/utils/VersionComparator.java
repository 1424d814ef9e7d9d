/*
 * Compares KeyEntry objects by the first two numbers of their version arrays, read through
 * KeyEntry.versionOf.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;

public class VersionComparator implements Comparator<KeyEntry> {

    @Override
    public int compare(KeyEntry a, KeyEntry b) {
        // A null entry, or a missing version array on either side, yields -1.
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return -1;
        }
        if (KeyEntry.versionOf(a) == null) {
            return -1;
        }
        if (KeyEntry.versionOf(b) == null) {
            return -1;
        }
        // Indexes 0 and 1 are read directly, so each version array needs at least two elements.
        if (KeyEntry.versionOf(a)[0] > KeyEntry.versionOf(b)[0]) {
            return -1;
        }
        if (KeyEntry.versionOf(a)[1] > KeyEntry.versionOf(b)[1]) {
            return 1;
        }
        if (KeyEntry.versionOf(a)[0] < KeyEntry.versionOf(b)[0]) {
            return -1;
        }
        if (KeyEntry.versionOf(a)[0] == KeyEntry.versionOf(b)[0] && KeyEntry.versionOf(a)[1] < KeyEntry.versionOf(b)[1]) {
            return -1;
        }
        // Equal first and second numbers give 0; later elements are never looked at.
        if (KeyEntry.versionOf(a)[0] == KeyEntry.versionOf(b)[0] && KeyEntry.versionOf(a)[1] == KeyEntry.versionOf(b)[1]) {
            return 0;
        }
        return -1;
    }

}
