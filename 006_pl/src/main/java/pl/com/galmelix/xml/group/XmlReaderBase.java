/*
 * Base reader holding a Document2 handler and a static flag shared by every reader class; the flag
 * starts as 0x72 because the static initialiser replaces the default 0.
 */
package pl.com.galmelix.xml.group;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class XmlReaderBase extends XmlNodeBase {
	protected Document2 handler = null;
	private static int flag;

	static {
		if (getFlag() == 0x00) {
			setFlag(0x72);
		}
	}

	public Document2 getHandler() {
		return handler;
	}

	public void setHandler(Document2 handler) {
		this.handler = handler;
	}

	public static void setFlag(int flag) {
		XmlReaderBase.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}

	public static int flagInverse() {
		if (getFlag() == 0x00) {
			return 0x01;
		}

		return 0;
	}
}
