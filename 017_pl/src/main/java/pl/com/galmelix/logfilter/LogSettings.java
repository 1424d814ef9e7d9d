package pl.com.galmelix.logfilter;

import java.util.EnumSet;
import java.util.Set;

import pl.com.galmelix.logging.LogEvent;

/**
 * What the log handlers write: the categories let through (all, unless set) and the marker
 * whose text and everything before it the formatters cut from each message.
 */
public class LogSettings {

    /**
     * Package-private; a new settings object lets every category through.
     */
    Set<LogEvent> enabled = EnumSet.allOf(LogEvent.class);

    private String marker = "";

    public void setEnabled(Set<LogEvent> enabled) {
        // The set is kept as given, not copied; later changes to it change what passes.
        this.enabled = enabled;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    @Override
    public String toString() {
        return marker;
    }
}
