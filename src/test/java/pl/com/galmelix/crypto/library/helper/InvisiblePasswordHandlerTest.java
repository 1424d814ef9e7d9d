package pl.com.galmelix.crypto.library.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;

/**
 * Silent signing: the engine hands the fixed-password handler to a PasswordContainer, which asks it
 * for the key's password. The container's string table is hidden (as is KeyCertInfo's), so the job
 * stops when it loads.
 */
class InvisiblePasswordHandlerTest {

    @Test
    void silentSigningStopsAtThePasswordContainersHiddenTable() {
        InvisiblePasswordHandler handler = new InvisiblePasswordHandler("secret".toCharArray());
        // The handler is made outside the check, so its own loading cannot be mistaken for the
        // container's stop.
        assertStopsAt(PasswordContainer.class.getName(), () -> new PasswordContainer(handler));
    }

    @Test
    void aRepeatedRequestIsRefusedAsAWrongPassword() {
        InvisiblePasswordHandler handler = new InvisiblePasswordHandler("a".toCharArray(), "b".toCharArray());
        // With the last argument true, the request is refused even though passwords are on hand.
        PasswordException refused = assertThrows(PasswordException.class,
                () -> handler.getPassword((KeyCertInfo) null, null, true));
        // Callers tell this refusal apart by its code, so the exact value is checked.
        assertEquals(2001, refused.getCode());
    }
}
