package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.certpath.CertificateStatus;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertChecker;

public class QualifyingCertificate implements QualifyingCertChecker {

	// PUBLIC methods
	/**
	 * Konstruktor.
	 * 
	 * @param localStore - whitelist certyfikatów i CRL'i
	 */
	public QualifyingCertificate(LocalStore localStore) {
		if(localStore == null)
			throw new IllegalArgumentException(message);
		store = localStore;
	}
	
  /**
   * Sprawdza czy klucz jest kluczem do podpisywania kwalifikowanych dokum. elektronicznych...
   * 
   * @param keyCertInfo - obiekt tzw. zestawu:: keys+cert+keyuse+ppin+path
   * @return true jesli to klucz do podpisu lub false w przeciwnym wypadku
   * @throws NoSuchFieldException gdy weryfikacja zakonczy sie bledem
   */
  @Override
  public boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException {
		boolean result = false;
		try {
			// check if the certificate completes its path to one of the qualifying certificates in whitelist
			CertificateStatus verificationResult = 
				ASN1Utils.verify(
						keyCertInfo.getCertDecoded(), store, new Date()); 
			
            result = CertificateStatus.QUALIFIED.equals(verificationResult);
            
            if(result && Settings2.isTrusted())
                result = keyCertInfo.hasKeyUsageId(1); 
            
		} catch (EngineException e) {
			e.printStackTrace();
			throw new NoSuchFieldException(e.getMessage());
		}
		return result;
	}// isQualifyingCertificicate
	
	private static final String message = "";
	private LocalStore store = null;

}
