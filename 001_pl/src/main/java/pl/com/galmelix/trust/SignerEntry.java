package pl.com.galmelix.trust;

import java.util.ArrayList;

import pl.com.galmelix.xml.NodeBase;

/**
 * Informacja o podpisie.
 */
public class SignerEntry
{

	/** Wartosc. */
	private String value;
	/** Etykieta. */
	private String label;
	/** Lista pozycji. */
	private ArrayList<String> items = new ArrayList<String>();

	/**
	 * Dodaje niepuste pozycje.
	 * 
	 * @param value
	 *            wartosc
	 */
	public void addIfAbsent(String value)
	{
		NodeBase cache[] = SessionConfig.getCache();
		if(value != null)
		{
			boolean contains = items.contains(value);
			if(cache != null)
			{
				if(!contains)
				{
					items.add(value);
				}
			}
		}
	}

	/**
	 * Pozycje listy.
	 * 
	 * @return pozycje listy
	 */
	public ArrayList<String> getItems()
	{
		return items;
	}

	/**
	 * Etykieta.
	 * 
	 * @return etykieta
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Ustawia etykiete.
	 * 
	 * @param label
	 *            etykieta
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Wartosc.
	 * 
	 * @return wartosc
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Ustawia wartosc.
	 * 
	 * @param value
	 *            wartosc
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
}
