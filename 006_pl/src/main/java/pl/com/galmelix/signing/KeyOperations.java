/*
 * Static helpers that send key operations to crypto providers. keyOrCertRequest wraps a password
 * handler and asks the entry's private provider to generate a key or build a certificate request.
 * runProviderOp backs up keys through a CertificateKeyProvider and stores the saved path in the
 * shared static lastResult, which getLastResult returns. selectProvider walks the registered
 * providers and runs the operation on the first hardware provider whose library name and module
 * serial prefix match entries of the string table.
 */
package pl.com.galmelix.signing;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.jss.CertificateKeyProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class KeyOperations {

	/**
	 * Shared by all callers; holds the path from the most recent runProviderOp that got past
	 * backupKeys, otherwise "".
	 */
	private static String lastResult;

	public static byte[] keyOrCertRequest(KeyCertInfo keyCertInfo, boolean isCreateCertRequest, IPasswordHandler passwordHandler)
			throws PasswordException, ProviderException, KeyGenerationException {
		// A fresh container per call, so nothing from the handler is shared between requests.
		PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
		byte[] bytesRes = null;
		// false selects key generation, true a certificate request; the provider's bytes are
		// returned unchanged.
		if (!isCreateCertRequest) {
			bytesRes = keyCertInfo.getPrivateProvider().generateKey(keyCertInfo, passwordContainer);
		} else {
			bytesRes = keyCertInfo.getPrivateProvider().createCertRequest(keyCertInfo, passwordContainer);
		}
		return bytesRes;
	}

	public static int runProviderOp(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws PasswordException {
		CertificateKeyProvider provider = null;
		// Cleared first, so a failed backup leaves "" rather than the previous call's path.
		lastResult = "";
		try {
			provider = new CertificateKeyProvider();
			int res = provider.backupKeys(keyCertInfo, passwordContainer);
			// Read only after backupKeys returns, so it reflects this backup.
			lastResult = provider.getLastSavedPath();
			provider.close();
			return res;
		} catch (PasswordException e) {
			throw e;
		} catch (java.security.ProviderException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure is printed and rethrown as an unchecked ProviderException carrying
			// only its message.
			e.printStackTrace();
			throw new java.security.ProviderException(e.getMessage());
		}
	}

	private static final String[] strings;
	// Decodes the string table: each part is XOR-ed with a per-table key and a cycle of seven values.
	static {
		String[] array = new String[6];
		int index = 0;
		String __s = "";
		int length = __s.length();
		char partLength = (char) 5;
		int off = -1;
		int xorKey = 6;
		boolean secondTable = false;
		while (true) {
			char[] data = __s.substring(++off, off + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 100;
						break;
					default:
						mask = 106;
						break;
				}
				data[pos] = (char) (data[pos] ^ (xorKey ^ mask));
				pos++;
			} while (pos < data.length);
			array[index++] = new String(data).intern();
			if ((off += partLength) < length) {
				partLength = __s.charAt(off);
				continue;
			}
			if (secondTable) {
				break;
			}
			__s = "";
			length = __s.length();
			partLength = (char) 8;
			off = -1;
			xorKey = 50;
			secondTable = true;
		}
		strings = array;
		lastResult = "";
	}

	// Returns 2 when no matching hardware provider handled the request.
	public static int selectProvider(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, Settings settings)
			throws ProviderException,
			URISyntaxException,
			IOException,
			PasswordException, InvalidBERException {
		// Read once; if the provider list is empty the loop never runs and 2 is returned whatever
		// the flags are.
		int[] flags = SingleNode.getFlags();
		for (CryptoProvider cryptoProvider : ProviderManager.getInstance().getProviders()) {
			boolean ok = cryptoProvider.isHardware();
			// Without flags only the first provider is looked at: 1 if it is hardware, 0
			// otherwise, and no operation runs.
			if (flags == null) {
				return ok ? 1 : 0;
			}
			// Software providers and hardware providers of other types are skipped.
			if (ok && cryptoProvider instanceof HardwareProvider2) {
				HardwareProvider2 hardwareProvider = (HardwareProvider2) cryptoProvider;
				try {
					// Prints the module serial and the lowercased library name to standard output
					// before matching.
					System.out.println(strings[5] + keyCertInfo.getModuleSerialNumber());
					System.out.println(strings[1] + hardwareProvider.getLibraryName().toLowerCase());

					// Two name and serial-prefix pairs are tried in order; the first provider
					// matching either pair runs the operation and its result is returned.
					boolean ok2 = hardwareProvider.getLibraryName().toLowerCase().contains(strings[4]);
					if (ok2 && keyCertInfo.getModuleSerialNumber().startsWith(strings[3])) {
						return hardwareProvider.runOperation(keyCertInfo, passwordContainer);
					}
					ok2 = hardwareProvider.getLibraryName().toLowerCase().contains(strings[0]);
					if (ok2 && keyCertInfo.getModuleSerialNumber().startsWith(strings[2])) {
						return hardwareProvider.runOperation(keyCertInfo, passwordContainer);
					}
				} catch (PKCS11Exception e) {
					// PKCS#11 errors are printed and turned into an unchecked ProviderException
					// with the same message.
					e.printStackTrace();
					throw new java.security.ProviderException(e.getMessage());
				}
			}
		}
		return 2;
	}

	public static String getLastResult() {
		return lastResult;
	}
}
