/*
 * Mutable serializable box for one String, plus a static current string shared by all code in the
 * class loader through plain get and set.
 */
package pl.com.galmelix.util.holder;

import java.io.Serializable;

public class StringHolder implements Serializable {

	private static final long serialVersionUID = 7350374627284777904L;

	public String value = null;

	public StringHolder(String value) {
        super();
    
		this.value = value;
    
    }
    
    private static String current;
    
    public static void setCurrent(String current) {
        StringHolder.current = current;
    }
    
    public static String getCurrent() {
        return StringHolder.current;
    }
                     
    static {
        
        // Class initialization sets current to empty, so getCurrent returns null only after an
        // explicit setCurrent(null), which is the case ShortHolder tests for.
        if(StringHolder.getCurrent() == null) {
            StringHolder
            	.setCurrent("");
        }
    }
}
