/*
 * Keeps a named, labelled list of distinct non-null strings, and items are added only while
 * Config.flagCheck() is nonzero, that is, while the Config flag is 0.
 */
package pl.com.galmelix.trust;

import java.util.ArrayList;

public class NameList
{
    private ArrayList<String> items = new ArrayList<>();
    private String name;
    private String label;

    public NameList()
    {
    }

    public void addItem(String item) {
        int flag = Config.flagCheck();
        if (item != null)
        {
            boolean contains = this.items.contains(item);

            if (flag != 0 && !contains) {
                this.items.add(item);
            }
        }
    }

    /**
     * Returns the backing list itself, so changes made through it skip addItem's null and
     * duplicate checks.
     */
    public ArrayList<String> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
