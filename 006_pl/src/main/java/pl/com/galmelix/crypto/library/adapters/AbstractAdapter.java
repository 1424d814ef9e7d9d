package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 * Klasa abstrakcyjna adaptera informującego delegata o krokach procesu.<br>
 */
public abstract class AbstractAdapter {

	public final int DEFAULT_LIMIT = 2999;

	/**
	 * Delegat { pl.com.galmelix.crypto.library.interfaces.IProgressListener }
	 * ustawiony dla adaptera.<br>
	 */
	private IProgressListener delegate = null;

	/**
	 * Metoda wysyłająca informacje o rozpoczęciu jednego z kroków procesu
	 * podpisywania.
	 * @param code identyfikator kroku.
	 */
	public void beginStep(int code) {
		final int _st[] = AdapterBase.getState();
		if (_st == null || delegate != null) {
			delegate.reportStart(code);
		}
		return;
	}

	/**
	 * Metoda informująca o zakończeniu jednego z kroków procesu podpisywania.
	 * @param step identyfikator kroku podpisywania.
	 */
	public void endStep(int step) {
		final int _st[] = AdapterBase.getState();
		if (_st == null || delegate != null) {
			delegate.reportEnd(step);
		}
		return;
	}

	/**
	 * Metoda umożliwiająca dołączenie nadpisywanego delegata
	 * { pl.com.galmelix.crypto.library.interfaces.IProgressListener }.<br>
	 * @param sl delegat { pl.com.galmelix.crypto.library.interfaces.IProgressListener }.
	 */
	protected void setDelegate(IProgressListener sl) {
		delegate = sl;
		return;
	}

	/**
	 * Kontener haseł.<br>
	 */
	protected PasswordContainer passwordContainer = null;

	/**
	 * Fabryka tworząca obiekty
	 * { pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper } na podstawie
	 * certyfikatów.<br>
	 */
	protected CertificateInfoWrapperFactory certificateInfoFactory = null;

	{
		certificateInfoFactory = new CertificateInfoWrapperFactory();
		passwordContainer = null;
	}

	/**
	 * Getter kontenera haseł.<br>
	 * @return kontener haseł { pl.com.galmelix.crypto.provider.PasswordContainer }.
	 */
	public PasswordContainer getPasswordContainer() {
		return passwordContainer;
	}
}
