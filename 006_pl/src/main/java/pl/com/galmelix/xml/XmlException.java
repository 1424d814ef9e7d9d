/*
 * Reports XML processing errors as an EngineException whose getCode returns 1200, the only value
 * the field ever holds.
 */
package pl.com.galmelix.xml;

import pl.com.galmelix.crypto.common.utils.EngineException;

public class XmlException extends EngineException   
{
	private static final long serialVersionUID = -3782678832044232375L;
	
	private int code = 1200;
	@Override
	public int getCode() { return code; }
	
    public XmlException(String message) { super(message); }
    public XmlException(String message, Throwable cause) { super(message, cause); }
}
