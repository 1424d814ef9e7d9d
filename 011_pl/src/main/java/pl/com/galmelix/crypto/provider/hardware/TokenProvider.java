package pl.com.galmelix.crypto.provider.hardware;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * A PKCS#11 module of which the settings name one token slot: its certificates are those on that
 * slot (all slots where the settings name none). The provider manager hands it the password
 * container before it asks for them.
 */
public class TokenProvider extends HardwareProvider {

    final String slot;

    public TokenProvider(String libraryPath, String slot) {
        super(libraryPath);
        this.slot = slot;
    }

    public static String getProviderName() {
        return "TOKEN";
    }

    /** Reads the module's slots and keeps the certificates of the named one. */
    @Override
    public List<KeyCertInfo> getKeyCertList() throws ProviderException {
        try {
            // Opened before the parent lists the slots. An IO failure passes on only its message.
            open();
        } catch (java.io.IOException e) {
            throw new ProviderException(e.getMessage());
        }
        List<KeyCertInfo> certificates = new ArrayList<KeyCertInfo>();
        for (KeyCertInfo info : super.getKeyCertList()) {
            // A null or blank slot keeps every certificate. Otherwise the trimmed text must be a
            // decimal number or NumberFormatException escapes, e.g. " 2 " keeps slot 2 only.
            if (slot == null || slot.trim().isEmpty() || Long.parseLong(slot.trim()) == info.getSlotID())
                certificates.add(info);
        }
        return certificates;
    }
}
