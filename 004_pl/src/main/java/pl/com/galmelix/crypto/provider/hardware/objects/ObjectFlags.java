/*
 * Holds an object handle, an attribute value and a session value fixed at construction, plus one
 * mutable flag that isEffective reports inverted or as is depending on the shared NodeHolder
 * instances.
 */
package pl.com.galmelix.crypto.provider.hardware.objects;

import pl.com.galmelix.xml.NodeHolder;

public class ObjectFlags {
    private final long objectHandle;
    private final long attributeValue;
    private final long sessionValue;
    private boolean flag;

    public ObjectFlags(long objectHandle, long attributeValue, long sessionValue, boolean flag) {
        this.objectHandle = objectHandle;
        this.attributeValue = attributeValue;
        this.sessionValue = sessionValue;
        this.flag = flag;
    }

    public long getAttributeValue() {
        return attributeValue;
    }

    public long getSessionValue() {
        return sessionValue;
    }

    public long getObjectHandle() {
        return objectHandle;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Example: flag true with NodeHolder instances set gives false; with instances null it gives
     * true.
     */
    public boolean isEffective() {
        if (NodeHolder.getInstances() != null) return !flag;
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
