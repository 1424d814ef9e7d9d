package pl.com.galmelix.szafir.update;

import java.io.Serializable;
import java.util.Objects;

/**
 * Contents of the update descriptor: the installer's file name, size, version, download location,
 * build number, SHA-256 digest and signature. Filled by {@link DescriptorAnalizer}; UpdateManager
 * keeps the last one (serialized) and compares it with a fresh download through equals.
 */
public class DescriptorWrapper implements Serializable {

    /**
     * The last descriptor is kept in serialized form; the fixed id lets a stored one still be read
     * when fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String fileName = null;
    private long fileSize = 0;
    private String version = null;
    private String location = null;
    private long build = 0;
    private String sha256 = null;
    private String sig = null;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getBuild() {
        return build;
    }

    public void setBuild(long build) {
        this.build = build;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DescriptorWrapper)) {
            return false;
        }
        DescriptorWrapper other = (DescriptorWrapper) obj;
        // Every field counts, so a descriptor that differs only in its signature or digest is a
        // different one. Two null fields compare equal.
        return fileSize == other.fileSize && build == other.build
                && Objects.equals(fileName, other.fileName) && Objects.equals(version, other.version)
                && Objects.equals(location, other.location) && Objects.equals(sha256, other.sha256)
                && Objects.equals(sig, other.sig);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares; keep the two lists in step.
        return Objects.hash(fileName, fileSize, version, location, build, sha256, sig);
    }
}
