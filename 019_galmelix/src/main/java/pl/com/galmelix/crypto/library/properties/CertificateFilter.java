/*
 * Holds a list of key/certificate entries along with an algorithm, a provider, source and target
 * URIs and an enabled flag, and finds an entry by certificate issuer and serial number. Callers
 * fill the list through addKeyCertInfo or setKeyCertInfos, then call findMatching, which walks the
 * list in insertion order.
 */
package pl.com.galmelix.crypto.library.properties;

import org.mozilla.jss.pkix.cert.CertificateInfo;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class CertificateFilter {
	private EncryptionAlgorithm kind;
	private CryptoProvider2 provider;
	private URI sourceUri;
	private URI targetUri;
	/**
	 * Starts false, so a filter is off until setEnabled(true) is called.
	 */
	private boolean enabled = false;
	/**
	 * Starts as an empty list, not null. setKeyCertInfos replaces it with the caller's list, and
	 * if that list is null then addKeyCertInfo and findMatching throw NullPointerException.
	 * getKeyCertInfos returns the stored list itself.
	 */
	private ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();

	public void setKind(EncryptionAlgorithm kind) {
		this.kind = kind;
	}

	public EncryptionAlgorithm getKind() {
		return kind;
	}

	public void setProvider(CryptoProvider2 provider) {
		this.provider = provider;
	}

	public CryptoProvider2 getProvider() {
		return provider;
	}

	public void setSourceUri(URI sourceUri) {
		this.sourceUri = sourceUri;
	}

	public URI getSourceUri() {
		return sourceUri;
	}

	public void setTargetUri(URI targetUri) {
		this.targetUri = targetUri;
	}

	public URI getTargetUri() {
		return targetUri;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void addKeyCertInfo(KeyCertInfo keyCertInfo) {
		keyCertInfos.add(keyCertInfo);
	}

	public void setKeyCertInfos(ArrayList<KeyCertInfo> keyCertInfos) {
		this.keyCertInfos = keyCertInfos;
	}

	public ArrayList<KeyCertInfo> getKeyCertInfos() {
		return keyCertInfos;
	}

	// Returns the first entry whose certificate has the given issuer and serial number.
	public KeyCertInfo findMatching(Name principal, INTEGER serial)
			throws InvalidBERException {
		// An empty list skips the loop and yields null. The first match in list order wins, even
		// if later entries share the same issuer and serial.
		for (KeyCertInfo keyCertInfo : keyCertInfos) {
			CertificateInfo certificateV3 = keyCertInfo.getCertDecoded().getInfo();
			String issuer = certificateV3.getIssuer().getRFC1485();
			long serialNumber = certificateV3.getSerialNumber().longValue();
			// Issuers are matched by their RFC 1485 string forms, so two names match only when
			// they render to the same text.
			if (issuer.equals(principal.getRFC1485())) {
				long requestedSerial = serial.longValue();
				// Three-way compare of the long serials: for entry 5 and request 5 it gives 0 and
				// the entry is returned, while for entry 4 it gives -1 and the loop moves on.
				int comparisonResult = serialNumber < requestedSerial ? -1
						: (serialNumber == requestedSerial ? 0 : 1);
				if (comparisonResult == 0) {
					return keyCertInfo;
				}
			}
		}
		return null;
	}

}
