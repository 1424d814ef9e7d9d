/*
 * Holds a title, a summary and a list of distinct, non-null entries.
 */
package pl.com.galmelix.tsl;

import java.util.ArrayList;

public class EntryCollection {
    private String title;
    private String summary;
    private ArrayList<String> entries = new ArrayList<String>();

    /**
     * Adds the entry only if it is non-null, not already listed, and Settings2.getFlag() returns
     * 0. The contains check uses equals and scans the whole list.
     */
    public void addEntry(final String entry) {
        final int flag = Settings2.getFlag();
        if (entry != null) {
            final boolean isEntryPresent = entries.contains(entry);
            if (flag == 0 && !isEntryPresent) {
                entries.add(entry);
            }
        }
    }

    /**
     * Returns the live list, so changes a caller makes through it skip the duplicate and null
     * checks in addEntry.
     */
    public ArrayList<String> getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }
}
