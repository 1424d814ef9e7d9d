package pl.com.galmelix.util.holder;

import java.io.Serializable;

/**
 * Mutable serializable box for one long, which a method can change while its caller keeps it.
 */
public class LongHolder implements Serializable {

	private static final long serialVersionUID = -5123136157961671736L;

	public long value = 0;

	public LongHolder(long value) {
    	super();

		this.value = value;

    }

}
