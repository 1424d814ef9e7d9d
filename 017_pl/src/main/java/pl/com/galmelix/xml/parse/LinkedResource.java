/*
 * Holds a URI, a GMTTime and a TimeStampingCertificate as plain mutable properties on an
 * XmlNodeHolder. There is no parsing or encoding here, so each getter returns whatever was last
 * set, or null until then.
 */
package pl.com.galmelix.xml.parse;

import java.net.URI;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;

public class LinkedResource extends XmlNodeHolder {
	protected URI uri = null;
	protected GMTTime source = null;
	protected TimeStampingCertificate target = null;

	public LinkedResource() {
		super();
	}

	public GMTTime getSource() {
		return source;
	}

	public void setSource(GMTTime value) {
		this.source = value;
	}

	public TimeStampingCertificate getTarget() {
		return target;
	}

	public void setTarget(TimeStampingCertificate value) {
		this.target = value;
	}

	public URI getUri() {
		return this.uri;
	}

	public void setUri(URI value) {
		this.uri = value;
	}
}
