package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;

/**
 * 
 * EN: Class contains properties for data encryption.
 * PL: Klasa zawiera właściwości szyfrowania danych.
 * 
 *
 */
public class EncryptionProperties {

	/**
	 *
	 * EN: Used security algorithm
	 * PL: Używany algorytm ochrony
	 */
	private EncryptionType encryptionType = EncryptionType.AES;

	/**
	 * Object CryptoProvider.
	 */
	private CryptoProvider publicProvider;

	/**
	 * Object URI.
	 */
	private URI inputLocation;

	private URI outputLocation;

	private boolean enabled = false;

	/**
	 * List of KeyCertInfo
	 */
	private ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();

	public void setEncryptionType(EncryptionType encryptionType) {
		this.encryptionType = encryptionType;
	}

	public EncryptionType getEncryptionType() {
		return encryptionType;
	}

	public void setPublicProvider(final CryptoProvider publicProvider) {
		this.publicProvider = publicProvider;
	}

	public CryptoProvider getPublicProvider() {
		return publicProvider;
	}

	public void setInputLocation(final URI inputLocation) {
		this.inputLocation = inputLocation;
	}

	public URI getInputLocation() {
		return inputLocation;
	}

	public void setOutputLocation(final URI outputLocation) {
		this.outputLocation = outputLocation;
	}

	public URI getOutputLocation() {
		return outputLocation;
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

	public KeyCertInfo findKeyCertInfo(Name alg, INTEGER rec) throws InvalidBERException {
		int[] shared = BaseProperties.getShared();
		for(Iterator<KeyCertInfo> i = keyCertInfos.iterator(); i.hasNext();) {
			KeyCertInfo kci = i.next();
			org.mozilla.jss.pkix.cert.CertificateInfo ecc = kci.getCertDecoded().getInfo();
			String name = ecc.getIssuer().f();
			int result = name.equals(alg.f()) ? 1 : 0;
			// with no shared state, a matching name is followed by the comparison with rec
			if(shared == null) {
				if(result == 0) {
					continue;
				}
				result = ecc.getSerialNumber().compareTo(rec);
			}
			if(result == 0) {
				return kci;
			}
			if(shared != null) {
				break;
			}
		}
		return null;
	}
}
