/*
 * Carries the URIs that name a container entry's manifest, signature and document, plus a
 * compression level, and owns one static string shared by the container classes. The manifest and
 * signature URIs can be set only inside the package or through the three-argument constructor.
 * When the class loads, the static block sets the shared value to an empty string if it is still
 * null.
 */
package pl.com.galmelix.crypto.library.container;

import java.net.URI;

import pl.com.galmelix.crypto.library.archive.Status;

/**
 * Stores settings used by ContainerEntry: URIs of the internal entries
 * and the compression level ({@link Status}).
 */
public class ContainerSettings {
    private URI manifestUri = null;
    private URI signatureUri = null;
    private URI documentUri = null;
    /**
     * Set on each entry by ContainerArchive.setCompressionLevel.
     */
    private Status compressionLevel = Status.NONE;

    /**
     * A single static value seen by every instance. ContainerArchive, ContainerEntry and
     * MimeTypeCheck read it at the start of their methods.
     */
    private static String sharedValue;

    static {
        if (getSharedValue() == null) {
            setSharedValue("");
        }
    }

    public ContainerSettings() {
    }

    public ContainerSettings(URI manifestUri, URI signatureUri, URI documentUri) {
        setManifestUri(manifestUri);
        setSignatureUri(signatureUri);
        setDocumentUri(documentUri);
    }

    public URI getManifestUri() {
        return manifestUri;
    }

    public URI getSignatureUri() {
        return signatureUri;
    }

    public URI getDocumentUri() {
        return documentUri;
    }

    public Status getCompressionLevel() {
        return compressionLevel;
    }

    void setManifestUri(URI manifestUri) {
        this.manifestUri = manifestUri;
    }

    void setSignatureUri(URI signatureUri) {
        this.signatureUri = signatureUri;
    }

    public void setDocumentUri(URI documentUri) {
        this.documentUri = documentUri;
    }

    public void setCompressionLevel(Status compressionLevel) {
        this.compressionLevel = compressionLevel;
    }

    public static void setSharedValue(String __s) {
        sharedValue = __s;
    }

    public static String getSharedValue() {
        return sharedValue;
    }
}
