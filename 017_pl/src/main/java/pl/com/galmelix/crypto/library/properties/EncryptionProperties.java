package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

/**
 * This class contains properties for hybrid decryption/encryption module.
 * 
 */
public class EncryptionProperties {

	private EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithm.AES;
	private CryptoProvider2 cryptoProvider;
	private URI signatureLocation;
	private URI documentLocation;
	private boolean enabled = false;
	private ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();

	/**
	 * This method is allows to set symmetric encryption algorithm.
	 * 
	 * @param encryptionAlgorithm
	 *            - symmertic encryption algorithm ie. AES
	 */
	public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	/**
	 * Method is used to set custom crypto provider.
	 * 
	 * @param cryptoProvider
	 *            - custom crypto provider.
	 * @see CryptoProvider2
	 */
	public void setCryptoProvider(CryptoProvider2 cryptoProvider) {
		this.cryptoProvider = cryptoProvider;
	}

	/**
	 * Method returns custom crypto provider.
	 * 
	 * @return Custom crypto provider.
	 * @see CryptoProvider2
	 */
	public CryptoProvider2 getCryptoProvider() {
		return cryptoProvider;
	}

	/**
	 * @param location
	 *            - file location where store the signature.
	 */
	public void setSignatureLocation(URI location) {
		this.signatureLocation = location;
	}

	/**
	 * @return file location of the signature.
	 */
	public URI getSignatureLocation() {
		return signatureLocation;
	}

	/**
	 * @param documentLocation
	 *            - file location of document to encrypt.
	 */
	public void setDocumentLocation(URI documentLocation) {
		this.documentLocation = documentLocation;
	}

	/**
	 * @return file location of document to encrypt.
	 */
	public URI getDocumentLocation() {
		return documentLocation;
	}

	/**
	 * Method sets decryption module state.
	 * 
	 * @param enabled
	 *            - decryption/encryption state.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Method is used to check if decryption/encryption is enabled.
	 * 
	 * @return true if decryption/encryption is enabled, false otherwise.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Method adds KeyCertInfo to list.
	 * 
	 * @param keyCertInfo
	 *            - private key, certificate and provider.
	 */
	public void addKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfos.add(keyCertInfo);
	}

	public void setKeyCertInfos(ArrayList<KeyCertInfo> keyCertInfos) {
		this.keyCertInfos = keyCertInfos;
	}

	public ArrayList<KeyCertInfo> getKeyCertInfos() {
		return keyCertInfos;
	}

	/**
	 * Method which returns KeyCertInfo for pointed recipient.
	 * 
	 * @param issuerDN
	 *            - Issuer of Recipient certificate.
	 * @param serialNumber
	 *            - Serial Number of Recipient certificate.
	 * @return KeyCertInfo object.
	 * @throws InvalidBERException
	 *             In case of error.
	 */
	public KeyCertInfo findKeyCertInfo(Name issuerDN, INTEGER serialNumber)
			throws InvalidBERException {
		boolean inverted = VerifyingProperties.inverted;
		for (KeyCertInfo pair : keyCertInfos) {
			CertificateInfo tbsCert = pair.getCertDecoded()
					.getInfo();
			String keyIssuer = tbsCert.getIssuer().getRFC1485();
			long keyNumber = tbsCert.getSerialNumber().longValue();
			int comparison = keyIssuer.equals(issuerDN.getRFC1485()) ? 1 : 0;
			if (!inverted) {
				if (comparison == 0) {
					continue;
				}
				comparison = Long.compare(keyNumber, serialNumber.longValue());
			}
			if (comparison == 0) {
				return pair;
			}
			if (inverted) {
				break;
			}
		}
		return null;
	}
}
