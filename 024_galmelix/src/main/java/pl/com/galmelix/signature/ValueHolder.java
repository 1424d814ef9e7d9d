/*
 * Collects distinct non-null strings in insertion order, together with a name and a title.
 */
package pl.com.galmelix.signature;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlNodeBase;

public class ValueHolder {

	private ArrayList<String> values = new ArrayList<String>();
	
	private String name;
	private String title;
	
	/**
	 * Skips null and duplicate values, and skips every value while the shared SessionState array
	 * is set. contains scans the whole list, so each add is linear in its size.
	 */
	public void addValue(String v) {
		
		XmlNodeBase[] providers = SessionState.getProviders();

		if(v != null && !values.contains(v) && providers == null) { 

			values.add(v);
		}
	}
	
	/**
	 * Returns the live list, so changes made by callers alter this holder and bypass the duplicate
	 * check.
	 */
	public ArrayList<String> getValues() {
		
		return values;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
