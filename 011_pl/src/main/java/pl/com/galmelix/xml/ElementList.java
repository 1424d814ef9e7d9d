/*
 * Generic XML node base that keeps an ordered, growable list of T items, which can be appended one
 * at a time, replaced as a whole, or counted.
 */
package pl.com.galmelix.xml;

import java.util.ArrayList;

public abstract class ElementList<T> extends XmlNodeBase
{
    protected ArrayList<T> items;

    /**
     * The argument is never stored or read, and the list always starts empty.
     */
    protected ElementList(T type)
    {
        items = new ArrayList<T>();
    }

    /**
     * @return the items
     */
    public ArrayList<T> getItems()
    {
        return items;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(ArrayList<T> items)
    {
        this.items = items;
    }

    public void add(T item)
    {
        this.items.add(item);
    }

    public int size()
    {
        return this.items.size();
    }
}
