/*
 * Pairs a list of names with one Address. setNames keeps the list reference it is given, so later
 * changes to that list show through getNames.
 */
package pl.com.galmelix.trustlist;

import java.util.List;

public class Result {
	private List<String> names;
	private Address item;
	public List<String> getNames() {
		return names;
	}
	public void setNames(List<String> names) {
		this.names = names;
	}
	public Address getItem() {
		return item;
	}
	public void setItem(Address item) {
		this.item = item;
	}
	
}
