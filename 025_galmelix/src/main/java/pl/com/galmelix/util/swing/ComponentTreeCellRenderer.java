/*
 * Tree cell renderer that shows a DefaultMutableTreeNode's user object directly: a Component is
 * returned as the cell itself, and anything else is wrapped in a new JLabel of its text. Two
 * constructor flags control whether selection colours are applied and whether JComponent cells are
 * made opaque so their background is painted.
 */
package pl.com.galmelix.util.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ComponentTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = -6314374039310566625L;

	/**
	 * Set from the first constructor argument; when false, a non-opaque cell does not paint the
	 * background colour set below.
	 */
	private boolean opaque = false;
	private boolean paintSelection = true;

	private static final String ERROR_MESSAGE;

	static {
		ERROR_MESSAGE = decode("");
	}

	// XOR decoding of an encoded string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 53;
				break;
			case 1:
				mask = 68;
				break;
			case 2:
				mask = 26;
				break;
			case 3:
				mask = 33;
				break;
			case 4:
				mask = 125;
				break;
			case 5:
				mask = 119;
				break;
			default:
				mask = 74;
				break;
			}
			chars[index] = (char) (chars[index] ^ (69 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public ComponentTreeCellRenderer() {
	}

	public ComponentTreeCellRenderer(boolean paintSelectionBackground) {
		super();
		this.opaque = paintSelectionBackground;
	}

	public ComponentTreeCellRenderer(boolean paintSelectionBackground,
			boolean paintSelectionForeground) {
		super();
		this.opaque = paintSelectionBackground;
		this.paintSelection = paintSelectionForeground;
	}

	@Override
	public Component getTreeCellRendererComponent(final JTree tree,
			final Object value, final boolean selected, final boolean expanded,
			final boolean leaf, final int row, final boolean hasFocus) {
		// Other node types are rejected because the user object is read through
		// DefaultMutableTreeNode.
		if (!(value instanceof DefaultMutableTreeNode)) {
			throw new IllegalArgumentException(ERROR_MESSAGE);
		}
		Component c;
		Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
		if (!(userObject instanceof Component)) {
			c = new JLabel(userObject.toString());
		} else {
			// The node's own component is used, so the colour and opacity changes below alter that
			// component itself, not a copy.
			c = (Component)userObject;
		}
		
		if (this.paintSelection) {
			if (selected) {
				c.setForeground(getTextSelectionColor());
				c.setBackground(getBackgroundSelectionColor());
			} else {
				c.setForeground(getTextNonSelectionColor());
				c.setBackground(getBackgroundNonSelectionColor());
			}
		}
		if (this.opaque) {
			if (c instanceof JComponent) {
				((JComponent) c).setOpaque(true);
			}
		}
		return c;
	}

}
