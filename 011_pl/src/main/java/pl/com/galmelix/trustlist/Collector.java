/*
 * Keeps a list of distinct non-null strings alongside a separate key and value pair. add skips
 * null and duplicates, and it ignores every item while Settings2.isEnabled() returns true.
 */
package pl.com.galmelix.trustlist;

import java.util.ArrayList;

public class Collector {
	private ArrayList<String> items;
	private String key, value;
	public Collector() {
        items = new ArrayList<String>();
    }
	public void add (String i) {
        boolean enabled = Settings2.isEnabled();
		if (i != null) {
            // contains compares with equals, so each add scans the whole list.
            boolean isNewItem = !items.contains(i);
            if (!enabled && isNewItem) {
                items.add(i);
            }
		}
	}
	/**
	 * Returns the live list, so changes made by callers affect later duplicate checks.
	 */
	public ArrayList<String> getItems() {
		return items;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
