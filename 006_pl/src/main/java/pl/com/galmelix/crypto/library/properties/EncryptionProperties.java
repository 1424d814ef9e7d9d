/*
 * Mutable holder of encryption settings: the encryption type (AES by default), a crypto provider,
 * document and signature URIs, a flag and a list of key/certificate entries. Entries are collected
 * through addKeyCertInfo or setKeyCertInfos and then searched by findKeyCertInfo, whose matching
 * rule depends on the shared PropertiesBase enabled flag.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class EncryptionProperties {
	
	private EncryptionType encryptionType = EncryptionType.AES;
	private CryptoProvider2 publicProvider;
	private URI documentUri;
	private URI signatureUri;
	private boolean flagEnabled = false;
	/**
	 * Starts as an empty list; setKeyCertInfos replaces the reference, so passing null makes later
	 * addKeyCertInfo and findKeyCertInfo calls throw NullPointerException.
	 */
	private ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
	
	public void setEncryptionType(EncryptionType encryptionType) {
		this.encryptionType = encryptionType;
	}
	
	public EncryptionType getEncryptionType() {
		return encryptionType;
	}
	
	public void setPublicProvider(CryptoProvider2 publicProvider) {
		this.publicProvider = publicProvider;
	}
	
	public CryptoProvider2 getPublicProvider() {
		return publicProvider;
	}
	
	public void setDocumentUri(URI cryptUri) {
		this.documentUri = cryptUri;
	}
	
	public URI getDocumentUri() {
		return documentUri;
	}
	
	public void setSignatureUri(URI signatureUri) {
		this.signatureUri = signatureUri;
	}
	
	public URI getSignatureUri() {
		return signatureUri;
	}
	
	public void setFlagEnabled(boolean flagEnabled) {
		this.flagEnabled = flagEnabled;
	}
	
	public boolean isFlagEnabled() {
		return flagEnabled;
	}
	
	public void addKeyCertInfo(KeyCertInfo keyCertInfo) {
		keyCertInfos.add(keyCertInfo);
	}
	
	public void setKeyCertInfos(ArrayList<KeyCertInfo> keyCertInfos) {
		this.keyCertInfos = keyCertInfos;
	}

	/**
	 * Returns the live list, so changes made by the caller affect later searches.
	 */
	public ArrayList<KeyCertInfo> getKeyCertInfos() {
		return keyCertInfos;
	}
	
	/**
	 * While PropertiesBase is enabled, returns the first entry whose decoded certificate issuer
	 * gives the same f() string as algId and whose serial number compares equal to serialNumber.
	 * Entries with a different issuer are skipped without comparing serials. An empty list, or no
	 * match, gives null.
	 */
	public KeyCertInfo findKeyCertInfo(Name algId, INTEGER serialNumber) throws InvalidBERException {
		boolean isEnabled = PropertiesBase.isEnabled();
		
		for (Iterator<KeyCertInfo> iter = keyCertInfos.iterator(); iter.hasNext();) {
			KeyCertInfo keyCertInfo = iter.next();
			
			org.mozilla.jss.pkix.cert.CertificateInfo k = keyCertInfo.getCertDecoded().getInfo();
			String certSigAlgs = k.getIssuer().f();
			
			// while disabled, the first entry decides: a non-matching one is returned, otherwise none
			int result;
			try {
				// Encodes the issuer test as 1 for equal and 0 for different; while enabled, a 1
				// is then overwritten by the serial comparison, where 0 means the serials are
				// equal.
				result = certSigAlgs.equals(algId.f()) ? 1 : 0;
				if (isEnabled) {
					if (result == 0) {
						continue;
					}
					result = k.getSerialNumber().compareTo(serialNumber);
				}
			} catch (InvalidBERException ex) {
				throw passThroughBerError(ex);
			}
			
			if (result == 0) {
				return keyCertInfo;
			}
			if (! isEnabled) {
				break;
			}
		}
		
		return null;
	}

	/**
	 * Hands back the same exception object, so callers see the original InvalidBERException with
	 * its stack trace.
	 */
	private static InvalidBERException passThroughBerError(final InvalidBERException e) {
		return e;
	}
	
}
