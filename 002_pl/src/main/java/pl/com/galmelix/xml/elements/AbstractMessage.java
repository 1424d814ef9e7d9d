/*
 * Base for XML message elements that hold either a certificate reference or a signature
 * attachment, write them out through sign, and turn them into transport data. Subclasses fill the
 * two fields while parsing a node. The static key table is shared by every subclass and decides
 * whether the certificate branch can be taken.
 */
package pl.com.galmelix.xml.elements;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractMessage extends XmlElement {
    /**
     * Shared by all message classes; sign and the subclass parse loops only test whether it is
     * null.
     */
    private static int[] keyTable;

    protected UriResource certificateInfo = null;

    protected AttachmentElement signatureInfo = null;

    public AttachmentElement getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(AttachmentElement attachment) {
        signatureInfo = attachment;
    }

    public UriResource getCertificateInfo() {
        return certificateInfo;
    }

    public void setCertificateInfo(UriResource certificateInfo) {
        this.certificateInfo = certificateInfo;
    }

    public byte[] sign(String elementName, String certStore, String certAlias) {
        XmlWriter xmlWriter = new XmlWriter(certStore, certAlias);

        int[] keys = getKeyTable();

        // The prefixed element comes first, then the chosen payload bytes, and the open tag is
        // written last.
        xmlWriter.writePrefixed(elementName, dirty);

        // the certificate part takes precedence over the signature part
        if (keys == null && this.certificateInfo != null) {
            byte[] certDigest = certificateInfo.readBytes(certStore, certAlias);
            xmlWriter.writeRawBytes(certDigest);
        } else if (signatureInfo != null) {
            byte[] signedInfo = signatureInfo.encode(certStore, certAlias);
            xmlWriter.writeRawBytes(signedInfo);
        }

        xmlWriter.writeOpenTag(elementName);
        return xmlWriter.getOutput();
    }

    static {
        if (getKeyTable() != null) {
            setKeyTable(new int[3]);
        }
    }

    public TransportData toTransport() throws ProviderException, URISyntaxException {
        // The certificate URI wins; otherwise the signature attachment is used, so one of the two
        // fields must be set before calling.
        if (getCertificateInfo() != null)
            return new TransportData(getCertificateInfo().toUri());
        return new TransportData(getSignatureInfo().getUri());
    }

    public static void setKeyTable(int[] keyTable) {
        AbstractMessage.keyTable = keyTable;
    }

    public static int[] getKeyTable() {
        return keyTable;
    }
}
