package pl.com.galmelix.szafir.config;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.thoughtworks.xstream.XStream;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.szafir.util.secret.JavaSecret;
import pl.com.galmelix.szafir.util.secret.SystemSecret;
import pl.com.galmelix.util.FileUtil;

/**
 * The passwords of the PKCS#12 files the user chose to remember, by the Base64 SHA-1 digest of
 * the file (the key the provider manager looks them up by). Saved in the config folder encrypted
 * (AES-GCM, a fresh nonce before the text) with the installation's secret key.
 */
public class P12CertificatePasswordManager
{
	/**
	 * The file lives in the config folder, beside the other settings.
	 */
	private static final String FILE_NAME = "p12.dat";
	/**
	 * 12 bytes is the nonce length GCM is built for. The file is the nonce, then the ciphertext
	 * with its 16-byte tag; for example, 100 bytes of XML make a 128-byte file.
	 */
	private static final int IV_LENGTH = 12;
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
		// The map is a new one, but the char arrays in it are the manager's own.
		return new HashMap<String, char[]>(passwordMap);
	}

	/** The certificate's slot name is the URI of its PKCS#12 file. */
	public void add(KeyCertInfo certInfo, char[] password) throws Exception
	{
		PublicProvider publicProvider = new PublicProvider();
		byte[] digest = publicProvider.hashFile(new File(new URI(certInfo.getSlotName())), SupportedDigestAlgorithm.SHA1);
		// The password is cloned, so the caller may wipe its array. A file already in the map gets
		// its password replaced.
		passwordMap.put(publicProvider.binToB64(digest), password.clone());
	}

	public void commit() throws Exception
	{
		// The first commit creates the installation's key; later commits reuse it.
		byte[] key = secret.hasSecretKey() ? secret.readSecretKey() : secret.generateNewSecretKey();
		XStream xs = XMLStreamFactory.getNewP12CertificatePasswordManagerInstance();
		byte[] content = xs.toXML(passwordMap).getBytes(StandardCharsets.UTF_8);
		byte[] iv = new byte[IV_LENGTH];
		// A fresh nonce on every save, since GCM must never use one nonce twice under the same
		// key.
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content);
		byte[] buffer = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, buffer, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, buffer, IV_LENGTH, encrypted.length);
		FileUtil.saveFile(getFile(), buffer);
	}

	/**
	 * Drops every add since the last commit and rereads the saved file.
	 */
	public void rollback()
	{
		load();
	}

	@SuppressWarnings("unchecked")
	private void load()
	{
		passwordMap = new HashMap<String, char[]>();
		File file = getFile();
		// With no file or no key the map stays empty. Any failure (wrong key, an altered or short
		// file failing the GCM check, bad XML) is only logged, and the map is left empty.
		if (file.exists() && secret.hasSecretKey())
		{
			try
			{
				byte[] buffer = FileUtil.loadFile(file);
				byte[] content = cipher(Cipher.DECRYPT_MODE, secret.readSecretKey(), Arrays.copyOf(buffer, IV_LENGTH))
						.doFinal(buffer, IV_LENGTH, buffer.length - IV_LENGTH);
				XStream xs = XMLStreamFactory.getNewP12CertificatePasswordManagerInstance();
				// XStream refuses types it was not allowed to read; the map type is allowed here.
				xs.allowTypes(new Class[] {HashMap.class});
				passwordMap = (Map<String, char[]>) xs.fromXML(new String(content, StandardCharsets.UTF_8));
			}
			catch (Exception ex)
			{
				logger.log(Level.WARNING, file.getPath(), ex);
			}
		}
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	private static File getFile()
	{
		return new File(ApplicationFolderManager.getInstance().getConfigPath(), FILE_NAME);
	}
}
