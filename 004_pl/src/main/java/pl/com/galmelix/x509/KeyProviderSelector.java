package pl.com.galmelix.x509;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.CertRequest;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.hardware.Flags;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.keystore.Environment;
import pl.com.galmelix.crypto.settings.Settings;

public class KeyProviderSelector {
	private static String output;
	private static final String[] strings;
	public static CertRequest createKey(KeyCertInfo certInfo, boolean onlyRequest, IPasswordHandler passwordHandler)
			throws PasswordException,
			ProviderException,
			KeyGenerationException {
		PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
		if (!onlyRequest)
			return certInfo.getPrivateProvider().generateKey(certInfo, passwordContainer);
		else
			return certInfo.getPrivateProvider().createCertRequest(certInfo, passwordContainer);
	}
	public static int importKeys(KeyCertInfo certInfo, PasswordContainer password) throws PasswordException {
		KeyProviderSelector.output = "";
		try {
			Environment environment = new Environment();
			int numberOfKeys = environment.importKeys(certInfo, password);
			KeyProviderSelector.output = environment.getOutput();
			environment.close();
			return numberOfKeys;
		} catch (PasswordException e) {
			throw e;
		} catch (java.security.ProviderException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new java.security.ProviderException(e.getMessage());
		}
	}
	public static String getOutput() {
		return KeyProviderSelector.output;
	}
	public static CertRequest selectKeyProvider(KeyCertInfo certInfo, PasswordContainer password, Settings settings)
			throws ProviderException,
			URISyntaxException,
			IOException,
			PasswordException,
			InvalidBERException {
		CertRequest certRequest = new CertRequest();
		for (CryptoProvider privateProvider : ProviderManager.getInstance().getProviders()) {
			if (!privateProvider.isHardware() || !(privateProvider instanceof Flags))
				continue;
			Flags provider = (Flags) privateProvider;
			try {
				System.out.println(KeyProviderSelector.strings[1] + certInfo.getModuleSerialNumber());
				System.out.println(KeyProviderSelector.strings[3] + provider.getLibraryName().toLowerCase());
				if (KeyProviderSelector.matchesModule(provider.getLibraryName(), certInfo.getModuleSerialNumber())) {
					return provider.processKey(certInfo, password);
				}
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				throw new java.security.ProviderException(e.getMessage());
			}
		}

		certRequest.setStatus(2);
		return certRequest;
	}
	private static boolean matchesModule(String providerName, String moduleSerialNumber) {
		List<String> serialPrefixes =
				Arrays.asList(KeyProviderSelector.strings[4], KeyProviderSelector.strings[10], KeyProviderSelector.strings[7],
						KeyProviderSelector.strings[9], KeyProviderSelector.strings[2], KeyProviderSelector.strings[6]);
		String otherSerialPrefix = KeyProviderSelector.strings[5];
		if (providerName == null || moduleSerialNumber == null)
			return false;
		String provider = providerName.toLowerCase();
		boolean matchesListedLibrary = provider.contains(KeyProviderSelector.strings[8]);
		if (matchesListedLibrary) {
			for (String p : serialPrefixes) {
				if (moduleSerialNumber.startsWith(p))
					return true;
			}
			return false;
		}
		boolean matchesOtherLibrary = provider.contains(KeyProviderSelector.strings[0]);
		if (matchesOtherLibrary && moduleSerialNumber.startsWith(otherSerialPrefix))
			return true;
		return false;
	}
	static {
		// decodes the string table: chunks are XORed with a per-part key and a seven-value cycling mask
		String[] stringsArray = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 52;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] charArray = encoded.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int charMask = 0;
				if (i % 7 == 0)
					charMask = 37;
				if (i % 7 == 1)
					charMask = 37;
				if (i % 7 == 2)
					charMask = 18;
				if (i % 7 == 3)
					charMask = 47;
				if (i % 7 == 4)
					charMask = 82;
				if (i % 7 == 5)
					charMask = 41;
				if (i % 7 == 6)
					charMask = 20;
				charArray[i] = (char) (charArray[i] ^ (key ^ charMask));
				i++;
			} while (i < charArray.length);
			stringsArray[count++] = new String(charArray).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 34;
			lastPart = true;
		}
		strings = stringsArray;
		output = "";
	}
}
