package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * interfejs zrodla kluczy i certyfikatow
 * 
 * <b>Plik:</b> KeyCertSource.java<br>
 * <b>Projekt:</b> digitalSignature<br>
 */
public interface KeyCertSource {

	/**
	 * Czy zrodlo jest dostepne
	 * 
	 * @param logout
	 * @throws ProviderException
	 * @throws IOException
	 * @throws InvalidBERException
	 */
	boolean isAvailable(boolean logout) throws ProviderException, IOException, InvalidBERException;

	/**
	 * Lista certyfikatow
	 * @param logout
	 * @param pwContainer kontener hasel, jesli potrzebne
	 */
	KeyCertInfo[] listCertificates(boolean logout, PasswordContainer pwContainer);

	/**
	 * Lista kluczy
	 * @param logout
	 * @param pwContainer kontener hasel, jesli potrzebne
	 */
	KeyCertInfo[] listKeys(boolean logout, PasswordContainer pwContainer);

	/**
	 * Czy podpis
	 * @param info
	 */
	boolean canSign(KeyCertInfo info);

	/**
	 * Czy weryfikacja
	 * @param info
	 */
	boolean canVerify(KeyCertInfo info);

	/**
	 * Czy mozna eksportowac certyfikat
	 * @param certInfo certyfikat
	 */
	boolean canExport(KeyCertInfo certInfo);
	

}
