/*
 * Holds the three URIs and the Status mode for one archive entry. It also keeps a process-wide
 * static setup flag that ArchiveBuilder and ArchiveEntry read to choose their paths. The static
 * block sets that flag to true when the class loads, and it stays true until setSetupDone changes
 * it.
 */
package pl.com.galmelix.crypto.library.archive;

import java.net.URI;

public class ArchiveSettings {
	private URI primaryUri = null;
	private URI secondaryUri = null;
	private URI tertiaryUri = null;
	private Status mode = Status.NONE;
	
	static {
		if (needsSetup()) {
			setSetupDone(true);
		}
	}
	
	public ArchiveSettings() {}
	
	/**
	 * The primary and secondary setters are package-private, so from outside the package these
	 * URIs can only be set through this constructor.
	 */
	public ArchiveSettings(URI mainURI, URI sigURI, URI xregURI) {
		setPrimaryUri(mainURI);
		setSecondaryUri(sigURI);
		setTertiaryUri(xregURI);
	}
	
	public URI getPrimaryUri() {
		return this.primaryUri;
	}

	public URI getSecondaryUri() {
		return this.secondaryUri;
	}

	public URI getTertiaryUri() {
		return this.tertiaryUri;
	}

	public Status getMode() {
		return this.mode;
	}

	// package-private
	void setPrimaryUri(URI primaryUri) {
		this.primaryUri = primaryUri;
	}

	// package-private
	void setSecondaryUri(URI secondaryUri) {
		this.secondaryUri = secondaryUri;
	}

	public void setTertiaryUri(URI tertiaryUri) {
		this.tertiaryUri = tertiaryUri;
	}

	public void setMode(Status mode) {
		this.mode = mode;
	}

	/**
	 * Declared without an initializer, so reaching this declaration does not reset the value the
	 * static block above already set.
	 */
	private static boolean setupDone;

	public static void setSetupDone(boolean setupDone) {
		ArchiveSettings.setupDone = setupDone;
	}

	public static boolean isSetupDone() {
		return setupDone;
	}

	public static boolean needsSetup() {
		return !isSetupDone();
	}	
}
