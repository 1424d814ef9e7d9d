/*
 * Mutable serializable boolean box; when StringUtils.getKey() is non-null, its constructor also
 * sets StringHolder's shared current value to empty.
 */
package pl.com.galmelix.util.holder;

import java.io.Serializable;

import pl.com.galmelix.util.StringUtils;

public class BooleanHolder implements Serializable {

    private static final long serialVersionUID = -359458609603313585L;
    public boolean value = false;

	public BooleanHolder(boolean value) {
    	super();

		this.value = value;

    	if(StringUtils.getKey() != null) {
	    	StringHolder
		    	.setCurrent("");
    	}
    }

}
