package pl.com.galmelix.crypto.library.signature;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * Obsługa procedury przekazania hasła do pojemnika na hasła
 */

public class PasswordHandler implements IPasswordHandler {

	private char passwordRaw[] = null;
	private char otherPasswordRaw[] = null;
	
	private boolean passwordForBoth = false;

	KeyCertInfo certWithKey = null;
	KeyCertInfo certForDecrypt = null;

	/**
	 * Konstruktor wykorzystujący to samo hasło
	 * 
	 * @param password
	 * 			hasło
	 */
	public PasswordHandler(char[] password) {
		this.passwordRaw = password;
		this.otherPasswordRaw = password;
		passwordForBoth = true;
	}

	/**
	 * Konstruktor z dwoma różnymi hasłami
	 * 
	 * @param password1
	 * 			hasło jeden
	 * @param password2
	 * 			hasło dwa
	 */
	public PasswordHandler(char[] password1, char[] password2) {
		this.passwordRaw = password1;
		this.otherPasswordRaw = password2;
	}
	
	public void getPassword(KeyCertInfo cert, PasswordContainer pc, boolean encrypt) 
		throws PasswordException {

		int mode = TaskProcessor.getMarker() == null ? 0 : 1;
		boolean jeden = encrypt;
		
		//Hasło narzucone z zewnątrz
		if(mode == 0) {
			if(encrypt) throw new PasswordException(MessageManager.getMessage(messageKey), 2001);
			jeden = passwordForBoth;
		}

		if(mode == 0) {
			if(jeden) {
				pc.setPasswordValidity(cert, passwordRaw, 1);
				if(mode == 0) return;
			}
			jeden = ByteUtils.areEqual(certWithKey.getCert(), cert.getCert()); 
		}
		if(jeden) {
			pc.setPasswordValidity(cert, passwordRaw, 1);
			if(mode == 0) return;
		}

		//Uzyskaj hasło
		pc.setPasswordValidity(cert, otherPasswordRaw, 1);


	}

	public void getPassword(TokenDescription token, PasswordContainer pc, boolean encrypt)
		throws PasswordException {
		if(encrypt) throw new PasswordException(MessageManager.getMessage(messageKey), 2001);
		pc.setPasswordValidity(token, passwordRaw, 1);
	}

	public void setMaxPasswordCount(int count) {
	}

	/**
	 * Ustawia certyfikat używany do podpisu
	 * 
	 * @param cert - certyfikat używany do podpisu
	 */
	public void setCertificate(KeyCertInfo cert) {
		this.certWithKey = cert;
	}

	/**
	 * Ustawia certyfikat odbiorcy
	 * 
	 * @param cert - certyfikat odbiorcy
	 */
	public void setSecondCertificate(KeyCertInfo cert) {
		this.certForDecrypt = cert;
	}

    private static final String messageKey = "".intern();
}
