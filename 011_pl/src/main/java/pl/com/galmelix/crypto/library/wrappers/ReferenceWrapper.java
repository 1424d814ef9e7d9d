package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;

public class ReferenceWrapper {

    private boolean enveloped = false;
    /**
     * Informuje czy podpisywane dane są wewnątrz podpisu
     *
     * @uml.property name="dataInside"
     */
    private boolean dataInside = false;
    /**
     * Klucz identyfikujący dane, jeżeli są wewnątrz podpisu
     *
     * @uml.property name="dataKey"
     */
    private String dataKey = "";
    /**
     * Identyfikator danych, jeżeli są poza podpisem
     *
     * @uml.property name="dataLocation"
     */
    private URI dataLocation = null;
    private byte[] dataValue = null;
    /**
     * @uml.property name="referenceDescription"
     */
    private String referenceDescription = "";

    public ReferenceWrapper() {
    }

    public ReferenceWrapper(URI dataLocation) {
        this.dataLocation = dataLocation;
    }

    public ReferenceWrapper(byte[] data_value) {
        this.dataValue = data_value;
    }

    /**
     * @return Returns the dataInside.
     * @uml.property name="dataInside"
     */
    public boolean isDataInside() {
        return dataInside;
    }

    /**
     * @return Returns the dataKey.
     * @uml.property name="dataKey"
     */
    public String getDataKey() {
        return dataKey;
    }

    /**
     * @return Returns the file.
     * @uml.property name="dataLocation"
     */
    public URI getDataLocation() {
        return dataLocation;
    }

    /**
     * @param dataInside The dataInside to set.
     * @uml.property name="dataInside"
     */
    public void setDataInside(boolean dataInside) {
        this.dataInside = dataInside;
    }

    /**
     * @param dataKey The dataKey to set.
     * @uml.property name="dataKey"
     */
    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * @param file The file to set.
     * @uml.property name="dataLocation"
     */
    public void setDataLocation(URI file) {
        this.dataLocation = file;
    }

    /**
     * @return Returns the referenceDescription.
     */
    public String getReferenceDescription() {
        return referenceDescription;
    }

    /**
     * @param reference
     *            The referenceDescription to set.
     */
    public void setReferenceDescription(String reference) {
        referenceDescription = reference;
    }

    public boolean isEnveloped() {
        return enveloped;
    }

    public void setEnveloped(boolean b) {
        enveloped = b;
    }

    public byte[] getDataValue() {
        return dataValue;
    }

    public void setDataValue(byte[] data_value) {
        this.dataValue = data_value;
    }
}
