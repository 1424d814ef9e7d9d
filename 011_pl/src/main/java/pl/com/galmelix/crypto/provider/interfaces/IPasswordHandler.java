package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * Interfejs dostarcza hasła dla kluczy, certyfikatów i tokenów.
 */
public interface IPasswordHandler {
    /**
     * Pobiera hasło dla klucza lub certyfikatu.
     *
     * @param aObj        - klucz lub certyfikat
     * @param aContainer  - nośnik hasła
     * @param aAskOnCache - true, pyta o hasło ponownie
     * @throws PasswordException - błąd przetwarzania
     */
    void getPassword(KeyCertInfo aObj, PasswordContainer aContainer, boolean aAskOnCache) throws PasswordException;

    /**
     * Pobiera password dla tokenu
     *
     * @param aObj        - token
     * @param aContainer  - nośnik hasła i danych
     * @param aAskOnCache - true, pyta o hasło ponownie
     * @throws PasswordException - blad przetwarzania
     */
    void getPassword(TokenDescription aObj, PasswordContainer aContainer, boolean aAskOnCache) throws PasswordException;

    /**
     * Ustawia maksymalną ilość prób wpisania hasła
     *
     * @param aRetries - ilość prób
     */
    void setMaxPasswordCount(int aRetries);
}
