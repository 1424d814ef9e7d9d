package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

public class SignaturePolicyProperties {
    public SignaturePolicyProperties() {
		super();
	}
    private boolean implied = false;
    private String identifier = "";
    private String name = "";
    private SupportedDigestAlgorithm digestAlgorithm;
    private String digestValue = "";
    private String spuriUri = "";
    
    /**
     * @return the implied
     */
    public boolean isImplied() {
        return this.implied;
    }

    /**
     * @param implied the implied to set
     */
    public void setImplied(boolean implied) {
        this.implied = implied;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @param identifier the identifier to set
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the digestAlgorithm
     */
    public SupportedDigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * @param digestAlgorithm the digestAlgorithm to set
     */
    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * @return the digestValue
     */
    public String getDigestValue() {
        return digestValue;
    }

    /**
     * @param digestValue the digestValue to set
     */
    public void setDigestValue(String digestValue) {
        this.digestValue = digestValue;
    }

    /**
     * @return the spuriUri
     */
    public String getSpuriUri() {
        return spuriUri;
    }

    /**
     * @param spuriUri the spuriUri to set
     */
    public void setSpuriUri(String spuriUri) {
        this.spuriUri = spuriUri;
    }


}
