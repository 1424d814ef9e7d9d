package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;

/**
 * A key provider on a PKCS#11 device, whose sessions are opened per thread (written from
 * KeyCertInfo.closeThreadSession; its device provider, ProviderManager's SlotHardwareProvider,
 * is in no part).
 */
public abstract class HardwareProvider implements CryptoProvider {

	/** Closes the device session the thread opened. */
	public abstract void closeThreadSession(long threadId);
}
