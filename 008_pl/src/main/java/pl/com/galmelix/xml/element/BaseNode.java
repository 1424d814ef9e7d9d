/*
 * Writes a node back to XML bytes: the tag through writePrefixed, each child as a UriElement, then
 * the inherited DigestValue element and the group, ending with the tag through writeOpenTag. The
 * child list and group are plain settable state that parsing code fills in.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlWriter;

public abstract class BaseNode extends FeatureFlags {
	private ArrayList children = null;

	public ArrayList getChildren() {
		return children;
	}

	public void setChildren(final ArrayList value) {
		children = value;
	}

	private Group group = null;

	public Group getGroup() {
		return group;
	}

	public void setGroup(final Group value) {
		group = value;
	}

	public byte[] serialize(final String prefix, final String tag, final String space, final String encoding) {
		boolean disabled = FeatureFlags.isDisabled();
		XmlWriter writer = new XmlWriter(space, encoding);
		writer.writePrefixed(prefix + tag, dirty);
		boolean writeElement = true;
		boolean writeGroup = true;
		// children must be non-null here; with flags disabled the loop stops after the first
		// child, and the element is then skipped.
		for (int i = 0; i < children.size(); i++) {
			writer.writeRawBytes(((UriElement) children.get(i)).encode(space + "", encoding));
			if (disabled) {
				writeElement = false;
				break;
			}
		}
		// Example: with flags enabled and an element set, the element is written and writeGroup
		// becomes false, so the group is left out; with flags disabled and no children, both the
		// element and the group are written.
		if (writeElement && element != null) {
			writer.writeRawBytes(element.render(prefix, space + "", encoding));
			// the element takes the place of the group
			writeGroup = disabled;
		}
		// group has no null check, so it must be set whenever this branch runs.
		if (writeGroup) {
			writer.writeRawBytes(group.serialize(space + "", encoding));
		}
		writer.writeOpenTag(prefix + tag);
		return writer.getOutput();
	}
}
