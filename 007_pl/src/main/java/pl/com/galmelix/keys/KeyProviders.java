package pl.com.galmelix.keys;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.hardware.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider2;
import pl.com.galmelix.crypto.settings.Settings;

/**
 * Operacje na kluczach wykonywane przez dostawców kryptograficznych.
 */
public class KeyProviders
{
	private static String lastLog;

	/**
	 * Generuje klucz lub wniosek o certyfikat.
	 * @param keyCert Parametry procedury.
	 * @param request {@code true} - tworzy wniosek o certyfikat, {@code false} - generuje klucz.
	 * @param handler Obsługa żądania hasła wywoływana przez operację.
	 * @return Wynik operacji.
	 * @throws PasswordException
	 * @throws ProviderException
	 * @throws ErrorCodeException
	 */
	public static ProviderSettings createKeyOrRequest(KeyCertInfo keyCert, boolean request, IPasswordHandler handler)
			throws PasswordException, ProviderException, pl.com.galmelix.crypto.provider.CodedException {
		PasswordContainer pc = new PasswordContainer(handler);

		ProviderSettings result = null;
		if (!request)
			result = keyCert.getPrivateProvider().generateKey(keyCert, pc);
		else
			result = keyCert.getPrivateProvider().createCertRequest(keyCert, pc);
		return result;
	}

	/**
	 * Importuje plik klucza przy użyciu dostawcy KeyStore i zapamiętuje wynikowy log.
	 * @param keyCert Parametry procedury.
	 * @param pc Obiekt dostarczający hasło.
	 * @return Wynik operacji dostawcy.
	 * @throws PasswordException
	 * @throws java.security.ProviderException
	 */
	public static int authenticate(KeyCertInfo keyCert, PasswordContainer pc) throws PasswordException {
		lastLog="";

		try
		{
			KeyStoreProvider2 sp=new KeyStoreProvider2();
			int result=sp.importKeyFile(keyCert, pc);

			lastLog=sp.getGeneratedFile();
			sp.close();

			return result;
		}
		catch (PasswordException pe)
		{
			throw pe;
		}
		catch (java.security.ProviderException pe)
		{
			throw pe;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new java.security.ProviderException(e.getMessage());
		}
	}

	public static String getLastLog()
	{
		return lastLog;
	}

	/**
	 * Wyszukuje urządzenie sprzętowe obsługujące moduł klucza i wykonuje na nim operację.
	 * @param keyCert Parametry procedury.
	 * @param pc Obiekt udostępniający procedurę dostępu do hasła.
	 * @param settings Ustawienia konfiguracyjne (nieużywane).
	 * @return Wynik urządzenia lub wynik ze statusem 2, gdy nie znaleziono pasującego urządzenia.
	 * @throws ProviderException
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws PasswordException
	 * @throws InvalidBERException
	 */
	public static ProviderSettings findProvider(KeyCertInfo keyCert, PasswordContainer pc, Settings settings) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {
		int checkCode = CodedException.getCheckCode();
		ProviderSettings result=new ProviderSettings();

		List<CryptoProvider> providers=ProviderManager.getInstance().getProviders();

		for (CryptoProvider provider : providers)
		{
			if (checkCode != 0)
				return result;
			{
				if (provider.isHardware() && (provider instanceof Pkcs11Provider))
				{
					Pkcs11Provider hd = (Pkcs11Provider) provider;

					System.out.println(strings[0] + keyCert.getModuleSerialNumber());
					System.out.println(strings[1] + hd.getLibraryName().toLowerCase());

					if (hd.getLibraryName().toLowerCase().contains(strings[6]))
					{
						boolean ln = keyCert.getModuleSerialNumber().startsWith(strings[4]) || keyCert.getModuleSerialNumber().startsWith(strings[2]);

						if (ln)
							return hd.generateKey(keyCert, pc);
					}

					if (hd.getLibraryName().toLowerCase().contains(strings[5]))
					{
						boolean ln = keyCert.getModuleSerialNumber().startsWith(strings[3]);

						if (ln)
							return hd.generateKey(keyCert, pc);
					}
				}
			}
		}

		result.setStatus(2);
		return result;
	}
	private static final String[] strings;

	static {
		// Odszyfrowanie napisów: kolejne fragmenty poprzedzone są znakiem z ich długością.
		String[] packed = { "", "" };
		char[] firstLengths = { '\u001d', '\u0005' };
		int[] keys = { 100, 106 };
		int[] mask = { 79, 15, 80, 94, 60, 126, 40 };
		String[] decoded = new String[7];
		int count = 0;
		for (int part = 0; part < packed.length; part++)
		{
			String s = packed[part];
			int pos = 0;
			int len = firstLengths[part];
			while (true)
			{
				char[] cs = s.substring(pos, pos + len).toCharArray();
				for (int k = 0; k < cs.length; k++)
					cs[k] = (char) (cs[k] ^ (keys[part] ^ mask[k % 7]));
				decoded[count++] = new String(cs).intern();
				pos += len;
				if (pos >= s.length())
					break;
				len = s.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
		lastLog = "";
	}
}
