/*
 * Abstract node base that adds one Fragment content slot, null until set, which Page reads and
 * writes.
 */
package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.NodeBase;

public abstract class ModelElement extends NodeBase {
	protected Fragment content = null;

	public Fragment getContent() {
		return this.content;
	}

	public void setContent(Fragment content) {
		this.content = content;
	}
}
