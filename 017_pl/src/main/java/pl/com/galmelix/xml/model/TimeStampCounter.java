package pl.com.galmelix.xml.model;

/**
 * Written from its caller, {@code TimeStampClient.requestTimeStampCounted} (no part holds it): the
 * counter a time-stamp request hands the time of the token it got, formatted.
 */
public class TimeStampCounter {

    private String timeStamp;

    /**
     * Holds the formatted time as given; no formatting happens here.
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
