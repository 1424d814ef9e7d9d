package pl.com.galmelix.szafir.config.cryptoproviders;

import java.io.File;

import pl.com.galmelix.crypto.provider.HardwareProvider;

/**
 * A provider reached through a PKCS#11 library file.
 */
public abstract class AbstractPKCS11CryptoProvider extends AbstractCryptoProvider
{
	private File libraryFile = null;

	public File getLibraryFile()
	{
		return libraryFile;
	}

	public void setLibraryFile(File libraryFile)
	{
		this.libraryFile = libraryFile;
	}

	/** The SDK's description of this provider: its name and library. */
	public HardwareProvider toProvidersDescription()
	{
		// Without a library file, the SDK is given a null URI.
		return new HardwareProvider(getDisplayName(), libraryFile == null ? null : libraryFile.toURI());
	}
}
