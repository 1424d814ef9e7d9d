/*
 * Offers static helpers for key and certificate work on crypto providers. createKeyOrRequest
 * forwards to the info's private provider, either to generate a key or to create a certificate
 * request. executeOperation imports certificates through a PKCS#12 file provider and stores the
 * imported path in the static lastMessage, which getLastMessage returns later. selectProviderKey
 * walks the registered providers looking for a hardware provider whose library name and the key's
 * module serial prefix both match, and generates the key there.
 */
package pl.com.galmelix.engineutil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class KeyOperations {

	/**
	 * Shared by all callers and not synchronized. It is reset to "" at the start of each
	 * executeOperation and set to the imported path only after a successful import.
	 */
	private static String lastMessage;
	private static final String[] STRINGS;

	// the string table is stored encoded in two parts, each with its own key
	static {
		// Same scheme as the other string tables: chunks XORed with key ^ a mask chosen by index
		// mod 7. Each chunk's length is read from the character following the previous chunk, and
		// a second part is decoded with its own key.
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 8;
		int position = -1;
		int key = 108;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 116;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 19;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 4;
			position = -1;
			key = 1;
			lastPart = true;
		}
		STRINGS = decoded;
		lastMessage = "";
	}

	/**
	 * Utwórz żądanie wystawienia certyfikatu lub utawórz nowy klucz
	 * 
	 * @param info
	 *            - informacje o certyfikacie
	 * @param request
	 *            - true: żądanie certyfikatu, false: nowy klucz
	 * @param provider
	 *            - obsługa hasła (PIN)
	 * @throws ProviderException
	 * @throws PasswordException
	 * @throws CodedException
	 */
	public static ProviderSettings createKeyOrRequest(KeyCertInfo info,
			boolean request, IPasswordHandler provider)
			throws PasswordException, ProviderException, CodedException {
				// The handler is wrapped once, so whichever branch runs receives the same PIN
				// container.
				PasswordContainer tpin = new PasswordContainer(provider);
		ProviderSettings res = null;

		// false generates a new key and true builds a certificate request. Either way, the
		// returned settings come straight from the provider.
		if (!request) {
			res = info.getPrivateProvider().generateKey(info, tpin);
		} else {
			res = info.getPrivateProvider().createCertRequest(info, tpin);
		}

		return res;
	}

	public static int executeOperation(KeyCertInfo info, PasswordContainer tpin)
			throws PasswordException {
		int ret = 0;
		lastMessage = "";

		try {

			Pkcs12FileProvider session = new Pkcs12FileProvider();
			ret = session.importCertificates(info, tpin);
			// The path is read before close. If the import throws, lastMessage stays "" and close
			// is never reached.
			lastMessage = session.getImportedPath();
			session.close();

		} catch (PasswordException ee) {
			// PasswordException and java.security.ProviderException pass through unchanged, so
			// callers can tell a PIN failure apart from other errors. Any other exception is
			// printed and rewrapped as java.security.ProviderException carrying only its message.
			throw ee;
		} catch (java.security.ProviderException ee) {
			// rethrow
			throw ee;

		} catch (Exception ee) {
			ee.printStackTrace();
			throw new java.security.ProviderException(ee.getMessage());
		}

		return ret;
	}

	public static String getLastMessage() {
		return lastMessage;
	}

	public static ProviderSettings selectProviderKey(KeyCertInfo keyInfo,
			PasswordContainer tpin, Settings settings) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {
		ProviderSettings psi = new ProviderSettings();

		// The state is checked once before iterating. If it is 0, the first provider taken from
		// the iterator ends the method, returning the empty settings.
		int validState = EngineStateException.checkState();
		// iterate providers
		Iterator<CryptoProvider> it = ProviderManager.getInstance()
				.getProviders().iterator();
		while (it.hasNext()) {

			CryptoProvider prov = it.next();
			if (validState == 0) {
				return psi;
			}
			// Only providers that both report hardware and are HardwareProvider instances are
			// examined.
			if (prov.isHardware()
					&& prov instanceof HardwareProvider) {
				HardwareProvider iprov = (HardwareProvider) prov;
				{
					System.out.println(STRINGS[5]
							+ keyInfo.getModuleSerialNumber());
					System.out.println(STRINGS[1]
							+  iprov.getLibraryName().toLowerCase());
					// There are two independent rules: a lowercased library name containing
					// STRINGS[0] requires serial prefix STRINGS[3], and one containing STRINGS[2]
					// requires prefix STRINGS[4]. The first provider matching either rule, in
					// iteration order, generates the key.
					if (iprov.getLibraryName().toLowerCase()
							.contains(STRINGS[0])) {

						if (keyInfo.getModuleSerialNumber()
										.startsWith(STRINGS[3])) {
							return iprov.generateKey(keyInfo, tpin);
						}

					}
					if (iprov.getLibraryName()
							.toLowerCase().contains(STRINGS[2]))

						if (keyInfo.getModuleSerialNumber().startsWith(
										STRINGS[4])) {

							return iprov.generateKey(keyInfo, tpin);
						}
				}
			}
		}
		// no matching provider found
		psi.setSize(2);

		// When no provider matches, the caller gets settings with size 2 rather than an exception.
		return psi;
	}
}
