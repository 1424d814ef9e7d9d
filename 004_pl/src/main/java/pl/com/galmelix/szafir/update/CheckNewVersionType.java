package pl.com.galmelix.szafir.update;

/**
 * How often the updater looks for a new version.
 */
public enum CheckNewVersionType {
    NONE, DAY, WEEK, MONTH
}
