package pl.com.galmelix.crypto.provider;

import java.net.URI;

/**
 *   This class holds the data of a given hardware provider: the text
 *   name to present to the user and the native library implementing the provider.
 */
public class HardwareProvider {
	
	private String name = null;
	private URI library = null;
	private String slot = null;
	
	public HardwareProvider(String name, URI library) {
		this.name = name;
		this.library = library;
	}
	
	/**
	 * Library which implements this provider.
	 * 
	 * @return URI pointing to library representation
	 */
	public URI getLibrary() {
		return library;
	}
	
	/**
	 * Text name of this provider - used to present this provider to user
	 * 
	 * @return provider text name
	 */
	public String getName() {
		return name;
	}

	/**
	 * The token slot the settings name for this provider, or null for every slot.
	 */
	public String getSlot() {
		return slot;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}
}
