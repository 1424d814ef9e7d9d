package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenProvider;

/**
 * The key provider on a PKCS#11 module that the crypto.provider.hardware callers make from the
 * module's path (011's HardwareKeyGenerator and ProviderSettings.canOpenProvider, 008/009's
 * adapters): 028's Pkcs11TokenProvider on that module.
 */
public class HardwareProvider extends Pkcs11TokenProvider {

	/** The module's path as the settings name it (the provider manager compares them). */
	public final String libraryPath;

	public HardwareProvider(String libraryPath) {
		this.libraryPath = libraryPath;
		setModulePath(libraryPath);
	}

	/**
	 * Closes the device session the thread opened (KeyCertInfo, in close-session mode). Each
	 * operation here logs out and closes its own session, so none stays open for a thread.
	 */
	public void closeThreadSession(long threadId) {
	}
}
