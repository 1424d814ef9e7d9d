package pl.com.galmelix.xml.tasks;

import java.net.URI;

import pl.com.galmelix.xml.NodeHolder;

/**
 * A time-stamp of a verification result (TimeStamp, ArchiveTimeStamp): its URI, time and the
 * certificate of the time-stamping authority.
 */
public class AbstractTimeStamp extends NodeHolder {

	/**
	 * All three fields stay null until their setters are called. The getters return the stored
	 * objects themselves, so a caller can see a null result.
	 */
	protected URI uri = null;

	protected GMTTime gmtTime = null;

	protected TimeStampingCertificate timeStampingCertificate = null;

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public GMTTime getGMTTime() {
		return gmtTime;
	}

	public void setGMTTime(GMTTime gmtTime) {
		this.gmtTime = gmtTime;
	}

	public TimeStampingCertificate getTimeStampingCertificate() {
		return timeStampingCertificate;
	}

	public void setTimeStampingCertificate(TimeStampingCertificate timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
	}
}
