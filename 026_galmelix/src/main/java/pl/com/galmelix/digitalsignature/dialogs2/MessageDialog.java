package pl.com.galmelix.digitalsignature.dialogs2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

public class MessageDialog extends BaseDialog {

	private static final long serialVersionUID = 3036101121016946736L;
	private JLabel iconLabel;
	private JLabel messageLabel;
	private JButton okButton;
	private static boolean flag;
	private JPanel buttonPanel;

	static {
		setFlag(true);
	}

	MessageDialog(JDialog parent, boolean modal, String sTitle, String sMessage) {
		super(parent, modal);
		initComponents();
		centerOn(parent);
		boolean unset = isFlagUnset();
		setTitle(sTitle);
		messageLabel.setText(sMessage);
		if (!getFlag())
			setFlag(!unset);
	}

	MessageDialog(JFrame parent, boolean modal, String sTitle, String sMessage) {
		super(parent, modal);
		initComponents();
		boolean flag = getFlag();
		centerOn(parent);
		setTitle(sTitle);
		messageLabel.setText(sMessage);
		if (!flag)
			setFlag(true);
	}

	private void initComponents() {
		buttonPanel = new JPanel();
		okButton = new JButton();
		messageLabel = new JLabel();
		iconLabel = new JLabel();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		okButton.setText(MessageManager.getMessage(strings[2]));
		okButton.setMaximumSize(new Dimension(85, 23));
		okButton.setMinimumSize(new Dimension(85, 23));
		okButton.setPreferredSize(new Dimension(85, 23));
		okButton.addActionListener(new CloseActionListener(this));
		buttonPanel.add(okButton);
		messageLabel.setFont(new Font(strings[1], Font.PLAIN, 12));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(strings[3]);
		messageLabel.setVerticalAlignment(SwingConstants.TOP);
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		iconLabel.setVerticalAlignment(SwingConstants.TOP);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						layout
								.createSequentialGroup()
								.addContainerGap()
								.add(layout
										.createParallelGroup(
												GroupLayout.TRAILING)
										.add(
												GroupLayout.LEADING,
												layout.createSequentialGroup()
														.add(iconLabel,
																GroupLayout.PREFERRED_SIZE,
																83,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(messageLabel,
																GroupLayout.DEFAULT_SIZE,
																311,
																Short.MAX_VALUE))
										.add(buttonPanel,
												GroupLayout.DEFAULT_SIZE, 400,
												Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING,
						layout
								.createSequentialGroup()
								.addContainerGap()
								.add(layout
										.createParallelGroup(
												GroupLayout.LEADING).add(
												messageLabel,
												GroupLayout.DEFAULT_SIZE, 139,
												Short.MAX_VALUE).add(iconLabel,
												GroupLayout.DEFAULT_SIZE, 139,
												Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(buttonPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));
		pack();
	}

	private void closeDialog(ActionEvent evt) {
		dispose();
	}

	// Entry point for the OK button listener.
	static void handleOkButton(MessageDialog dialog, ActionEvent evt) {
		dialog.closeDialog(evt);
	}

	public static void setFlag(boolean flag) {
		MessageDialog.flag = flag;
	}

	public static boolean getFlag() {
		return flag;
	}

	public static boolean isFlagUnset() {
		return !getFlag();
	}

	private static final String[] strings = {
		"-\u00b2|\u00e5*/\u00ed\u00eaY@Q90VJ3QP(\b(\u00bd5\u00df\u00b7apXbz+%DAf`\u0012!\u0010\u0085n\u0015/\u00e6\u00a3\u008b\u00d7\u00dc\u00f9\u00da\u00eb*\u00c9\u00c6\u00bf\u00e0\u0013B\u008c!\u0092-F\u00bb\u00db\u00edl",
		"#R\u0003'\u001f\u00f8EH_0L\u0003\u00c7\u00d37\u007f7\u0088\u00a9\u00ca\u00a5\u00ab\u00a2\u0002\n\u0004\u008eM\u00f0\t",
		"\u00c1H\u00c9\u0082\u00fbh\u00bc\u00ba\u00082\u00af<\u00b66c\u0092\nR\"\u0085elC\u00e0\"",
		"\u0097@\u00bc\u00cab7\u00269A\u00a3v\u00dc]p\u00d2y\u00e62\u00e8z3\u0001\u00c8\u0086\u00ac\u00cc\u00ebt%H4\u00f18\u00be\u00be_2\u00c3LC\u000e\u0081x" };
}
