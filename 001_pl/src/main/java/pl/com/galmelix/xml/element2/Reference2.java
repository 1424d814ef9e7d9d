/*
 * Node that holds a link made of a URI location, a LabelElement target and an Envelope3 handler,
 * each null until set and reached only through plain getters and setters.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;

import pl.com.galmelix.xml.NodeBase;

public class Reference2 extends NodeBase {
	protected URI location = null;
	protected LabelElement target = null;
	protected Envelope3 handler = null;

	public LabelElement getTarget() {
		return this.target;
	}

	public void setTarget(LabelElement target) {
		this.target = target;
	}

	public Envelope3 getHandler() {
		return this.handler;
	}

	public void setHandler(Envelope3 handler) {
		this.handler = handler;
	}

	public URI getLocation() {
		return this.location;
	}

	public void setLocation(URI location) {
		this.location = location;
	}
}
