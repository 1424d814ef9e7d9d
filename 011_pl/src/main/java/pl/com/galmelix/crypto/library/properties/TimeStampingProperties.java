/*
 * Holds the settings for contacting a time-stamp server: host, optional basic-auth credentials, an
 * authorisation flag, a policy identifier, a digest algorithm, and the key/certificate and
 * provider to use. Each setter stores its argument as given, without checks or copies, and each
 * getter returns that same reference.
 */
package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class TimeStampingProperties extends BaseProperties {

	/**
	 * Object KeyCertInfo.
	 */
	private KeyCertInfo keyCertInfo;
	
	private CryptoProvider2 publicProvider;
	
	private String timeStampHost;
	
	private String basicAuthUsername;
	
	private String basicAuthPassword;
	
	private String policy;
	
	/**
	 * Defaults to false; the username and password are kept separately and are neither cleared nor
	 * checked against this flag here.
	 */
	private boolean authorisation;
	
	/**
	 * Taken per instance from SupportedDigestAlgorithm.getDefault() at construction, so a later
	 * change in what that method returns does not reach existing objects.
	 */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	

	public boolean isAuthorisation() {
		return authorisation;
	}

	public void setAuthorisation(boolean authorisation) {
		this.authorisation = authorisation;
	}

	public String getPolicy() {
		return policy;
	}

	/**
	 * 
	 * @param policy Numerical identification of the policy, e.g. 1.2.3 
	 */
	public void setPolicy(String policy) {
		// Kept as a string; no format check is made here.
		this.policy = policy;
	}

	public CryptoProvider2 getPublicProvider() {
		return publicProvider;
	}


	public void setPublicProvider(final CryptoProvider2 publicProvider) {
		this.publicProvider = publicProvider;
	}


	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}


	public void setKeyCertInfo(final KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}


	public String getTimeStampHost() {
		return timeStampHost;
	}


	public void setTimeStampHost(final String timeStampHost) {
		this.timeStampHost = timeStampHost;
	}


	public String getBasicAuthUsername() {
		return basicAuthUsername;
	}


	public void setBasicAuthUsername(final String basicAuthUsername) {
		this.basicAuthUsername = basicAuthUsername;
	}


	public String getBasicAuthPassword() {
		return basicAuthPassword;
	}


	public void setBasicAuthPassword(final String basicAuthPassword) {
		this.basicAuthPassword = basicAuthPassword;
	}
	
	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
}
