/*
 * Mutable bean of signing options: where the key lives, file paths, two content flags and
 * credentials. Its getters and setters neither check nor copy values, so any string field may be
 * null.
 */
package pl.com.galmelix.timestamp;

public class SignerSettings {
	private String keyAlias;
	private String keyStore;
	private String provider;

	private String certPath;
	private String outputPath;
	private String inputPath;
    /**
     * Unless a caller changes them, data is not attached and content is included.
     */
    private boolean attachData = false;
    private boolean includeContent = true;

	/**
	 * The PIN and key id start null, and a null value means the option was not given.
	 */
	private String pin=null;
    private String keyId=null;

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getCertPath() {
		return certPath;
	}

	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getInputPath() {
		return inputPath;
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

    public boolean getIncludeContent() {
                return includeContent;
        }

        public void setIncludeContent(boolean includeContent) {
                this.includeContent = includeContent;
        }

    public void setAttachData(boolean attachData) {this.attachData=attachData;}
    public boolean getAttachData() {return attachData;}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPin() {
		return pin;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}	
}
