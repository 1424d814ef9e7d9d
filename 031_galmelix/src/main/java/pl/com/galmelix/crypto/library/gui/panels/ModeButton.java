package pl.com.galmelix.crypto.library.gui.panels;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One numbered step of a task window's mode panel: a status icon the window sets as the step
 * runs, beside the step's text.
 */
public class ModeButton extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel iconLabel = new JLabel();
	private final JLabel textLabel;

	public ModeButton(String text) {
		// Leading alignment, with 4-pixel gaps beside each item and 2-pixel gaps above and below.
		super(new FlowLayout(FlowLayout.LEADING, 4, 2));
		textLabel = new JLabel(text);
		// The fixed 16x16 slot keeps the text in the same place whether or not an icon is set.
		iconLabel.setPreferredSize(new Dimension(16, 16));
		add(iconLabel);
		add(textLabel);
	}

	public JLabel getIconLabel() {
		return iconLabel;
	}

	public JLabel getTextLabel() {
		return textLabel;
	}

	public String getCaption() {
		return textLabel.getText();
	}
}
