/*
 * Holds a fixed index, length and offset together with a mutable enabled flag, whose meaning in
 * isActive depends on whether NodeHolder currently has nodes.
 */
package pl.com.galmelix.crypto.provider.hardware.objects;

public class Region {
    private final long index;
    private final long length;
    private final long offset;
    private boolean enabled;

    public Region(long region, long length, long offset, boolean enabled) {
        this.index = region;
        this.length = length;
        this.offset = offset;
        this.enabled = enabled;
    }

    public long getLength() {
        return length;
    }

    public long getOffset() {
        return offset;
    }

    public long getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reports the flag as stored when nodes exist, and its inverse when getNodes returns null.
     */
    public boolean isActive() {
    	return NodeHolder.getNodes() == null ? !enabled : enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
