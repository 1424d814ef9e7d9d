/*
 * Collects distinct hash strings in insertion order and also carries a separate name and value
 * pair.
 */
package pl.com.galmelix.signature;

import java.util.ArrayList;

public class SignatureRecord {

    private ArrayList<String> entries = new ArrayList<String>();

    public SignatureRecord() {
    }

    /**
     * Adds only non-null hashes not already present, checked by a linear scan, and only while the
     * shared key array in SignatureContext is non-null; otherwise the call does nothing.
     */
    public void addEntry(String hash) {
        int[] keys = SignatureContext.getKeys();
        if (hash != null) {
            final boolean entryExist = entries.contains(hash);
            if (keys != null && !entryExist) {
                entries.add(hash);
            }
        }

    }

    /**
     * Returns the live list, so changes made by callers affect this record.
     */
    public ArrayList<String> getEntries() {
        return entries;
    }

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
