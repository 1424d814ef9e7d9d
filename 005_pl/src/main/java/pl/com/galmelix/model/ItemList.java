package pl.com.galmelix.model;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlNodeBase;

public class ItemList {

	private String title;
	private String label;
	private ArrayList<String> items = new ArrayList<String>();

	public void addItem(String item) {

				XmlNodeBase[] providers = Settings2.getProviders();
				
				if (item != null) {
					
					boolean contains = items.contains(item);
					
					// element trafia na listę tylko, gdy jeszcze go na niej nie ma i nie ustawiono dostawców
					if (providers == null && !contains)
						items.add(item);
					
				}
							
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
