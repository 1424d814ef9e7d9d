package pl.com.galmelix.szafir.config;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.thoughtworks.xstream.XStream;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.szafir.util.secret.JavaSecret;
import pl.com.galmelix.szafir.util.secret.SystemSecret;
import pl.com.galmelix.util.SimpleCryptoHelper;

/**
 * The passwords of the PKCS#12 files the user chose to remember, by the Base64 SHA-1 digest of
 * the file (the key the provider manager looks them up by). Saved encrypted with the
 * installation's secret key in the config folder.
 */
public class P12CertificatePasswordManager
{
	private static final String FILE_NAME = "p12.dat";
	private static P12CertificatePasswordManager instance = null;
	private static final Logger logger = Logger.getLogger(P12CertificatePasswordManager.class.getName());

	private Map<String, char[]> passwordMap = new HashMap<String, char[]>();
	private final SystemSecret secret = new JavaSecret();

	private P12CertificatePasswordManager()
	{
		load();
	}

	public static synchronized P12CertificatePasswordManager getInstance()
	{
		if (instance == null)
		{
			instance = new P12CertificatePasswordManager();
		}
		return instance;
	}

	public Map<String, char[]> getPasswordMap()
	{
		return new HashMap<String, char[]>(passwordMap);
	}

	/** The certificate's slot name is the URI of its PKCS#12 file. */
	public void add(KeyCertInfo certInfo, char[] password) throws Exception
	{
		PublicProvider publicProvider = new PublicProvider();
		byte[] digest = publicProvider.hashFile(new File(new URI(certInfo.getSlotName())), SupportedDigestAlgorithm.SHA1);
		passwordMap.put(publicProvider.binToB64(digest), password.clone());
	}

	public void commit() throws Exception
	{
		byte[] key = secret.hasSecretKey() ? secret.readSecretKey() : secret.generateNewSecretKey();
		XStream xs = XMLStreamFactory.getNewP12CertificatePasswordManagerInstance();
		byte[] content = xs.toXML(passwordMap).getBytes(StandardCharsets.UTF_8);
		new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_CTR_NoPadding, key, new byte[16]).save(getFile(), content);
	}

	public void rollback()
	{
		load();
	}

	@SuppressWarnings("unchecked")
	private void load()
	{
		passwordMap = new HashMap<String, char[]>();
		File file = getFile();
		if (file.exists() && secret.hasSecretKey())
		{
			try
			{
				byte[] content = new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_CTR_NoPadding, secret.readSecretKey(), new byte[16]).load(file);
				XStream xs = XMLStreamFactory.getNewP12CertificatePasswordManagerInstance();
				xs.allowTypes(new Class[] {HashMap.class});
				passwordMap = (Map<String, char[]>) xs.fromXML(new String(content, StandardCharsets.UTF_8));
			}
			catch (Exception ex)
			{
				logger.log(Level.WARNING, file.getPath(), ex);
			}
		}
	}

	private static File getFile()
	{
		return new File(ApplicationFolderManager.getInstance().getConfigPath(), FILE_NAME);
	}
}
