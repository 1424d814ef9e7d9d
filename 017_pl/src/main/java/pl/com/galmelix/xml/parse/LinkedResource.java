package pl.com.galmelix.xml.parse;

import java.net.URI;

import pl.com.galmelix.xml.XmlNodeHolder;

public class LinkedResource extends XmlNodeHolder {
	protected URI uri = null;
	protected KeyInfo source = null;
	protected LinkTarget target = null;

	public LinkedResource() {
		super();
	}

	public KeyInfo getSource() {
		return source;
	}

	public void setSource(KeyInfo value) {
		this.source = value;
	}

	public LinkTarget getTarget() {
		return target;
	}

	public void setTarget(LinkTarget value) {
		this.target = value;
	}

	public URI getUri() {
		return this.uri;
	}

	public void setUri(URI value) {
		this.uri = value;
	}
}
