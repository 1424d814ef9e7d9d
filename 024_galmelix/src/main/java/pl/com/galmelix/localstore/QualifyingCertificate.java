package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.AttributeBuilder;
import pl.com.galmelix.cert.QualificationType;
import pl.com.galmelix.app.config.FeatureFlags;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;

/**
 * Sprawdzanie, czy certyfikat jest kwalifikowany (por. {@link QualifyingCertificateChecker}).
 */
public class QualifyingCertificate implements QualifyingCertificateChecker {

	/** Magazyn lokalny używany przy weryfikacji certyfikatu */
    private LocalStore store;

    /** Komunikat wyjątku zgłaszanego dla pustego magazynu */
    private static final String NULL_STORE_MESSAGE;

    static {
        // odszyfrowanie zaciemnionego tekstu
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ (52 ^ mask(i % 7)));
        NULL_STORE_MESSAGE = new String(chars).intern();
    }

    public QualifyingCertificate(LocalStore store) {
        if (store == null)
            throw new IllegalArgumentException(NULL_STORE_MESSAGE);
        this.store = store;
    }

	/**
	 * Metoda rozstrzyga o kwalifikowanym charakterze certyfikatu.
	 * Gdy włączona jest {@link FeatureFlags#isKeyUsageCheckEnabled() flaga}, certyfikat musi dodatkowo
	 * posiadać użycie klucza o identyfikatorze 1.
	 *
	 * @param certInfo informacje o certyfikacie
	 * @return <code>true</code> dla certyfikatu kwalifikowanego, w przeciwnym razie <code>false</code>
	 *
	 * @throws NoSuchFieldException gdy weryfikacja zakończy się wyjątkiem {@link EngineException}
	 */
    @Override
    public boolean isQualifyingCertificicate(KeyCertInfo certInfo) throws InvalidBERException, NoSuchFieldException {
        boolean qualifying = false;

        try {
			if (QualificationType.QUALIFIED.equals(AttributeBuilder.getQualification(certInfo.getCertDecoded(), store, new Date()))) {
				qualifying = true;
				if (FeatureFlags.isKeyUsageCheckEnabled()) {
					if (!certInfo.hasKeyUsageId(1))
						qualifying = false;
				}
			}
		} catch (EngineException e) {
			e.printStackTrace();
			throw new NoSuchFieldException(e.getMessage());
		}

        return qualifying;
    }

    private static int mask(int position) {
        switch (position) {
            case 0:
                return 112;
            case 1:
                return 84;
            case 2:
                return 5;
            case 3:
                return 31;
            case 4:
                return 33;
            case 5:
                return 113;
            default:
                return 7;
        }
    }

}
