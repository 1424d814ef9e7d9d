package pl.com.galmelix.util.holder;

import java.io.Serializable;

import pl.com.galmelix.util.StringUtils;

/**
 * Mutable serializable box for one short; when StringHolder's shared current value is null, its
 * constructor also sets StringUtils's key to an empty string.
 */
public class ShortHolder implements Serializable {

	private static final long serialVersionUID = 4787026455035407055L;

	public short value = 0;
	
	public ShortHolder(short value) {
    	super();

		String current = StringHolder.getCurrent();

		this.value = value;
		
    	if(current == null) {
	    	StringUtils
	    		.setKey("");
    	}
    }

}
