package pl.com.galmelix.xml.model3;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Base of {@link Record} (in no part; written from its subclass): the children a record holds.
 */
public abstract class AbstractRecord extends NodeHolder {

	/**
	 * Each child has an abstract getter and setter pair, and the subclass holds the values.
	 */
	public abstract LastModified getLastModified();

	public abstract void setLastModified(LastModified lastModified);

	public abstract Body2 getBody();

	public abstract void setBody(Body2 body);

	public abstract SigPolicyIdentifier getHeader();

	public abstract void setHeader(SigPolicyIdentifier header);
}
