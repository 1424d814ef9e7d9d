package pl.com.galmelix.szafir.config;

/**
 * How often the updater looks for a new version.
 */
public enum CheckNewVersionType {
    /**
     * NONE means no scheduled check; the other values set the interval between checks.
     */
    NONE, DAY, WEEK, MONTH
}
