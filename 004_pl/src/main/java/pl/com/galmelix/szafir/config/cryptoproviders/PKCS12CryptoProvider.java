package pl.com.galmelix.szafir.config.cryptoproviders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.SoftwareProvider;

/**
 * A provider of keys in PKCS#12 files.
 */
public class PKCS12CryptoProvider extends AbstractCryptoProvider
{
	private List<File> certFiles = new ArrayList<File>();

	public int getCertFileCount()
	{
		return certFiles.size();
	}

	public File getCertFile(int index)
	{
		return certFiles.get(index);
	}

	public void addCertFile(File file)
	{
		certFiles.add(file);
	}

	@Override
	public Object clone()
	{
		PKCS12CryptoProvider result = (PKCS12CryptoProvider) super.clone();
		// The list is copied, so adding files to the clone leaves the original unchanged.
		result.certFiles = new ArrayList<File>(certFiles);
		return result;
	}

	/** The SDK's description of this provider: its name and the files that exist. */
	public SoftwareProvider toProvidersDescription()
	{
		SoftwareProvider result = new SoftwareProvider(getDisplayName());
		for (File file : certFiles)
		{
			if (file != null && file.exists())
			{
				result.addKeyFile(file.toURI());
			}
		}
		return result;
	}
}
