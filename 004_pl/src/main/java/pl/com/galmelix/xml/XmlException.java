/*
 * XML error type that reports error code 1200 through getCode. The static state starts at 0, and
 * checkState returns 43 for 0, so the initializer sets state to 21, after which checkState returns
 * 0.
 */
package pl.com.galmelix.xml;

import pl.com.galmelix.crypto.common.utils.CryptoException;

public class XmlException extends CryptoException {
	@Override
	public int getCode() {
		return code;
	}

	private int code = 1200;
	private static final long serialVersionUID = -3782678832044232375L;
	private static int state;

	static {
		if (XmlException.checkState() != 0) {
			XmlException.setState(21);
		}
	}

	public XmlException(String msg) {
		super(msg);
	}

	public XmlException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public static void setState(int state) {
        XmlException.state = state;
    }

	public static int getState() {
	    return state;
	}

	public static int checkState() {
		if (getState() == 0) {
			return 43;
		}
		return 0;
	}
}
