/*
 * A JNA pointer-sized unsigned integer that can be passed as a by-reference structure argument,
 * and that also carries one class-wide array of XML nodes that every instance shares through
 * static accessors.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD.ULONG_PTR;

import pl.com.galmelix.xml.XmlNodeBase;

public class PoolReference extends ULONG_PTR implements Structure.ByReference {
	private static XmlNodeBase[] entries;

	static {
		if (getEntries() != null) {
			setEntries(new XmlNodeBase[2]);
		}
	}
	
	public PoolReference(){
		super();
	}
	
	public PoolReference(long val) {
		super(val);
	}
	
	public static void setEntries(XmlNodeBase[] entries) {
		PoolReference.entries = entries;
	}
	
	public static XmlNodeBase[] getEntries() {
		return entries;
	}
}
