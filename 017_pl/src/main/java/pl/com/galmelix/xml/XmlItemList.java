/*
 * Node holder carrying a typed list; setItems stores the caller's list itself, so later addItem
 * and size calls act on that list.
 */
package pl.com.galmelix.xml;

import java.util.ArrayList;

public abstract class XmlItemList<T> extends XmlNodeHolder {
	
	protected XmlItemList(T elem){
	}
	
	public ArrayList<T> getItems(){
		return items;
	}
	
	public void setItems(ArrayList<T> items){
		this.items = items;
	}
	
	public void addItem(T elem){
		this.items.add(elem);
	}
	
	public int size(){
		return this.items.size();
	}

	protected ArrayList<T> items = new ArrayList<T>();
	

}
