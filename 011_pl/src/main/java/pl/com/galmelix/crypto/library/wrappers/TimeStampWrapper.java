package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class TimeStampWrapper {

    /**
     * @uml.property name="timeStampTime"
     */
    private java.util.Date timeStampTime = null;
    /**
     * @uml.property name="timeStampId"
     */
    private String timeStampId = null;
    /**
     * @uml.property name="timeStampingCertificate"
     */
    private KeyCertInfo timeStampingCertificate = null;
    /**
     * @uml.property name="archiveTS"
     */
    private boolean archiveTS = false;

    /**
     * @return Returns the timeStampTime.
     * @uml.property name="timeStampTime"
     */
    public java.util.Date getTimeStampTime() {
        return timeStampTime;
    }

    /**
     * @param timeStampTime
     *            The timeStampTime to set.
     * @uml.property name="timeStampTime"
     */
    public void setTimeStampTime(java.util.Date timeStampTime) {
        this.timeStampTime = timeStampTime;
    }

    /**
     * @return Returns the timeStampId.
     * @uml.property name="timeStampId"
     */
    public String getTimeStampId() {
        return timeStampId;
    }

    /**
     * @param timeStampId
     *            The timeStampId to set.
     * @uml.property name="timeStampId"
     */
    public void setTimeStampId(String timeStampId) {
        this.timeStampId = timeStampId;
    }

    /**
     * @return Returns the timeStampingCertificate.
     * @uml.property name="timeStampingCertificate"
     */
    public KeyCertInfo getTimeStampingCertificate() {
        return timeStampingCertificate;
    }

    /**
     * @param timeStampingCertificate
     *            The timeStampingCertificate to set.
     * @uml.property name="timeStampingCertificate"
     */
    public void setTimeStampingCertificate(KeyCertInfo timeStampingCertificate) {
        this.timeStampingCertificate = timeStampingCertificate;
    }

    /**
     * @return Returns the archiveTS.
     * @uml.property name="archiveTS"
     */
    public boolean isArchiveTS() {
        return archiveTS;
    }

    /**
     * @param archiveTS
     *            The archiveTS to set.
     * @uml.property name="archiveTS"
     */
    public void setArchiveTS(boolean archiveTS) {
        this.archiveTS = archiveTS;
    }
}
