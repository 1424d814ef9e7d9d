/*
 * Decides whether a certificate counts as qualifying by asking ASN1Utils for its qualification
 * status against the given store at the current time. In read-only mode it also requires key usage
 * id 1. The constructor rejects a null store, using a message built in the static initializer.
 */
package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.QualificationStatus;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CertificateQualifier;

public class QualifyingCertificate implements CertificateQualifier {
	private LocalStore store = null;
	
	public QualifyingCertificate(LocalStore store) {
		if (store == null) {
			throw new IllegalArgumentException(errorMessage);
		}
		this.store = store;
	}
	
	@Override
	public boolean isQualifyingCertificicate(KeyCertInfo xmlCert)
			throws InvalidBERException, NoSuchFieldException {
		boolean result = false;
		
		try {
			QualificationStatus status = QualificationStatus.QUALIFIED;
			// The status is checked against the current time, so the same certificate can give
			// different results later; calling equals on the constant means a null status simply
			// gives false.
			boolean qualifyingCertificate = status.equals(ASN1Utils.getQualificationStatus(xmlCert.getCertDecoded(), store, new Date()));
			
			result = qualifyingCertificate;
			
			// The read-only check can only narrow a true result to false, never widen a false one.
			if (qualifyingCertificate && Settings2.isReadOnly()) {
				// wymagane użycie klucza o identyfikatorze 1
				result = xmlCert.hasKeyUsageId(1);
			}
		} catch (EngineException ex) {
			ex.printStackTrace();
			// The interface method declares only this and InvalidBERException, so the engine
			// failure is rethrown as NoSuchFieldException carrying its message.
			throw new NoSuchFieldException(ex.getMessage());
		}
		return result;
	}

	private final static String errorMessage;
	
	static {
		errorMessage = decode("").toString().intern();
	}

	/** Odkodowuje napis zapisany w klasie */
	private static StringBuffer decode(String encoded) {
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < encoded.length(); i++) {
			int key;
			switch (i % 7) {
				case 0: 
				key = 61;
				break;
				case 1: 
				key = 94;
				break;
				case 2: 
				key = 126;
				break;
				case 3: 
				key = 76;
				break;
				case 4: 
				key = 1;
				break;
				case 5: 
				key = 113;
				break;
				default: 
				key = 6;
				break;
			}
			// The mask is 27 combined with a key that cycles every seven characters; e.g. index 8
			// uses 94, giving 27^94 = 69.
			tmp.append((char)(encoded.charAt(i) ^ (27 ^ key)));
		}
		return tmp;
	}
	
}
