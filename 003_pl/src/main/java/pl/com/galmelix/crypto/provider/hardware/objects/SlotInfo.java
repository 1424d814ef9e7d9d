/*
 * Records a slot id, a length range and a mutable enabled flag. isActive reads that flag either
 * directly or inverted, depending on StateFlags.
 */
package pl.com.galmelix.crypto.provider.hardware.objects;

public class SlotInfo {

    private final long slotId;
    private final long minLength;
    private final long maxLength;

    private boolean enabled;

    public SlotInfo(long slotId, long minLength, long maxLength, boolean enabled) {
        this.slotId = slotId;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.enabled = enabled;
    }

    public long getMinLength() {
        return minLength;
    }

    public long getMaxLength() {
        return maxLength;
    }

    public long getSlotId() {
        return slotId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * With keepsEnabledState() true, enabled=true means active. With it false the answer flips, so
     * enabled=true reports inactive and enabled=false reports active.
     */
    public boolean isActive() {
        return StateFlags.keepsEnabledState() ? enabled : !enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
