/*
 * Keeps one static int array for all subclasses behind setShared and getShared; it stays null
 * until setShared runs.
 */
package pl.com.galmelix.crypto.library.properties;

public abstract class BaseProperties {

	private boolean ready = false;
	
	
	private static int[] shared = null; 
	
	static {
		if(getShared() != null) {
			setShared(new int[4]);
		}
	}
	
	public static void setShared(int[] bytes) {
		shared = bytes;
		
	}
	
	public static int[] getShared() {
		return shared;
	}
	

	
}
