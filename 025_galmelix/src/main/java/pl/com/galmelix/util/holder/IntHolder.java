package pl.com.galmelix.util.holder;

import java.io.Serializable;

/**
 * Mutable serializable box for one int, which a method can change while its caller keeps it.
 */
public class IntHolder implements Serializable {

	private static final long serialVersionUID = 9100291634427657247L;

	public int value = 0;

	public IntHolder(int value) {
    	super();

		this.value = value;

    }

}
