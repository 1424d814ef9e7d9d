/*
 * Shows a modal Swing dialog that asks for a password and displays a token name, a subject and a
 * description above the input field. Two constructors fill these labels from either a
 * TokenDescription or a KeyCertInfo, after initComponents has built every widget and its
 * GroupLayout. The OK button stores the typed characters in the shared password field and Cancel
 * clears it, and both then dispose the dialog. A caller reads the result through getprovider once
 * the dialog has closed. All label texts, fonts, colour keys and the icon resource come from the
 * static strings table, which is built when the class loads.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.swing.dialog.BaseDialog;

public class PasswordDialog extends BaseDialog
{

	/**
	 * Places the dialog with setLocationByScreen instead of relative to the parent. The subject
	 * label is filled only when CertificateEntry.getStrings() returns null. In that case it shows
	 * the alias alone when the title is null or empty (alias "a", title "" gives "a"), and
	 * otherwise shows alias, strings[8] and title joined.
	 */
	public PasswordDialog(Frame parent, TokenDescription description,
			boolean showError)
	{
		super(parent, true);
		String[] flags = CertificateEntry.getStrings();

		// Starts as null so that closing the window without pressing OK leaves getprovider
		// returning null.
		password = null;
		// Must run before any label is touched, because every widget field stays null until
		// initComponents creates it.
		initComponents();
		setLocationByScreen();

		// The red error label stays hidden unless the caller passes showError as true.
		errorLabel.setVisible(showError);

		tokenLabel.setText(description.getDescription());

		if (flags == null)
		{
			if (description.getTitle() != null
					&& description.getTitle().length() > 0)
				subjectLabel.setText(description.getAlias() + strings[8]
						+ description.getTitle() + "");
			else
				subjectLabel.setText(description.getAlias());
		}

		// Unlike the subject label, the description is set whatever CertificateEntry.getStrings()
		// returns.
		descriptionLabel.setText(description.getName());
	}

	/**
	 * Positions the dialog relative to the parent frame and never sets descriptionLabel, which
	 * keeps its default text from initComponents. When the flags are null, the subject label shows
	 * the basic subject if hasLockedPrivateprovider() is false and strings[13] if it is true.
	 */
	public PasswordDialog(java.awt.Frame parent, KeyCertInfo keyCert,
			boolean showError)
	{
		super(parent, true);
		String[] flags = CertificateEntry.getStrings();
		password = null;
		initComponents();
		setLocationByFrame(parent);

		errorLabel.setVisible(showError);
		tokenLabel.setText(keyCert.getSlotName());
		if (flags == null)
			subjectLabel.setText(keyCert.hasLockedPrivateprovider() == false ? keyCert
					.getBasicSubject() : strings[13]);
	}

	/**
	 * Returns the stored array itself: the typed characters after OK, and null after Cancel, a
	 * window close, or while the dialog is still open.
	 */
	public char[] getprovider()
	{
		return password;
	}

	/**
	 * Creates all widgets and sets their default texts, which the constructors then overwrite. It
	 * stacks a 79-pixel icon strip, the form panel and the button panel vertically, and ends with
	 * pack().
	 */
	private void initComponents()
	{
		buttonPanel = new JPanel();

		okButton = new JButton();
		cancelButton = new JButton();
		iconLabel = new JLabel();

		formPanel = new JPanel();
		passwordLabel = new JLabel();
		tokenLabel = new JLabel();
		captionLabel = new JLabel();
		subjectLabel = new JLabel();
		pinLabel = new JLabel();
		passwordField = new JPasswordField();
		errorLabel = new JLabel();
		descriptionLabel = new JLabel();

		// DISPOSE_ON_CLOSE means closing the window skips both button handlers, so password keeps
		// the null set by the constructor.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle(strings[6]);
		setModal(true);
		setResizable(false);

		okButton.setText(strings[2]);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onOkClicked(evt);
			}
		});

		cancelButton.setText(strings[9]);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onCancelClicked(evt);
			}
		});

		// A stretchable leading gap pushes Cancel and OK to the right edge; each button is fixed
		// at 81 pixels wide, with an 18-pixel gap between them.
		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanelLayout
				.setHorizontalGroup(buttonPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								buttonPanelLayout
										.createSequentialGroup()
										.addContainerGap(GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(cancelButton,
												GroupLayout.PREFERRED_SIZE, 81,
												GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(okButton,
												GroupLayout.PREFERRED_SIZE, 81,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));

		// The stretchable top gap pins both buttons to the bottom of the panel, aligned on their
		// baseline.
		buttonPanelLayout
				.setVerticalGroup(buttonPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								buttonPanelLayout
										.createSequentialGroup()
										.addContainerGap(GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addGroup(
												buttonPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(okButton)
														.addComponent(
																cancelButton))
										.addContainerGap()));

		// The white background is drawn only because the label is also made opaque. The icon image
		// is loaded as a class resource named by strings[11].
		iconLabel.setBackground(new Color(255, 255, 255));
		iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
		iconLabel.setIcon(new ImageIcon(getClass().getResource(
				strings[11])));
		iconLabel.setOpaque(true);

		passwordLabel.setText(strings[1]);

		// Minimum, preferred and maximum are all 134x20. The form layout still passes
		// Short.MAX_VALUE as the horizontal maximum, so the label can widen with the form.
		tokenLabel.setFont(new Font(strings[12], 0, 12));
		tokenLabel.setText(strings[14]);
		tokenLabel.setBorder(BorderFactory.createLineBorder(UIManager
				.getDefaults().getColor(strings[15])));
		tokenLabel.setMaximumSize(new Dimension(134, 20));
		tokenLabel.setMinimumSize(new Dimension(134, 20));
		tokenLabel.setPreferredSize(new Dimension(134, 20));

		captionLabel.setText(strings[10]);

		// The subject and description labels draw their line border with the UIManager colour
		// keyed by strings[0], while the token label uses strings[15].
		subjectLabel.setFont(new Font(strings[16], 0, 12));
		subjectLabel.setText(strings[7]);
		subjectLabel.setBorder(BorderFactory.createLineBorder(UIManager
				.getDefaults().getColor(strings[0])));
		subjectLabel.setPreferredSize(new Dimension(134, 20));

		pinLabel.setText(strings[5]);

		// The password field is fixed at 110x20 pixels, and the layout adds it at its preferred
		// size.
		passwordField.setFont(new Font(strings[16], 0, 14));
		passwordField.setHorizontalAlignment(SwingConstants.LEFT);
		passwordField.setMaximumSize(new Dimension(110, 20));
		passwordField.setMinimumSize(new Dimension(110, 20));
		passwordField.setPreferredSize(new Dimension(110, 20));

		errorLabel.setForeground(Color.red);
		errorLabel.setText(strings[4]);

		descriptionLabel.setFont(new Font(strings[16], 0, 12));
		descriptionLabel.setText(strings[3]);
		descriptionLabel.setBorder(BorderFactory.createLineBorder(UIManager
				.getDefaults().getColor(strings[0])));
		descriptionLabel.setPreferredSize(new Dimension(134, 20));

		// Horizontally, a left column holds passwordLabel and pinLabel and a right column holds
		// tokenLabel above the field. The field and errorLabel are separated by a gap of at least
		// 61 pixels. Below that, captionLabel is followed by a 53-pixel gap and then the stacked
		// subject and description labels.
		GroupLayout formPanelLayout = new GroupLayout(formPanel);
		formPanel.setLayout(formPanelLayout);
		formPanelLayout
				.setHorizontalGroup(formPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								formPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												formPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																formPanelLayout
																		.createSequentialGroup()
																		.addGroup(
																				formPanelLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								pinLabel)
																						.addComponent(
																								passwordLabel))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				formPanelLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addGroup(
																								formPanelLayout
																										.createSequentialGroup()
																										.addComponent(
																												passwordField,
																												GroupLayout.PREFERRED_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.RELATED,
																												61,
																												Short.MAX_VALUE)
																										.addComponent(
																												errorLabel))
																						.addComponent(
																								tokenLabel,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)))
														.addGroup(
																formPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				captionLabel)
																		.addGap(53,
																				53,
																				53)
																		.addGroup(
																				formPanelLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								descriptionLabel,
																								GroupLayout.Alignment.TRAILING,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.addComponent(
																								subjectLabel,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE))))
										.addContainerGap()));

		// Vertically, the rows run top to bottom: the token row, an 18-pixel gap, the caption and
		// subject row, the description, then a stretchable gap of at least 18 pixels above the row
		// with the PIN label, the field and the error label.
		formPanelLayout
				.setVerticalGroup(formPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								formPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												formPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																tokenLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																passwordLabel))
										.addGap(18, 18, 18)
										.addGroup(
												formPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																captionLabel)
														.addComponent(
																subjectLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(descriptionLabel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED,
												18, Short.MAX_VALUE)
										.addGroup(
												formPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(pinLabel)
														.addComponent(
																passwordField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																errorLabel))));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The button panel and icon strip span the full width, with the icon preferring 462
		// pixels, while the form panel is inset by container gaps on both sides.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(iconLabel, GroupLayout.Alignment.TRAILING,
						GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(formPanel,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE).addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addComponent(iconLabel,
						GroupLayout.PREFERRED_SIZE, 79,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						formPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(
								buttonPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)));

		// Sizes the dialog from the preferred sizes set above; setResizable(false) keeps that
		// size.
		pack();
	}

	/**
	 * Copies the field's characters into password before dispose, so getprovider can read them
	 * after the dialog closes.
	 */
	private void onOkClicked(ActionEvent evt)
	{
		password = passwordField.getPassword();
		dispose();
	}

	/**
	 * Resets password to null, so the caller cannot tell Cancel apart from a window close.
	 */
	private void onCancelClicked(ActionEvent evt)
	{
		password = null;
		dispose();
	}

	private JPanel buttonPanel;
	private JButton cancelButton;
	private JLabel descriptionLabel;
	private JPanel formPanel;
	private JLabel captionLabel;
	private JLabel iconLabel;
	private JButton okButton;
	private JLabel passwordLabel;
	private JPasswordField passwordField;
	private JLabel pinLabel;
	private JLabel subjectLabel;
	private JLabel tokenLabel;
	private JLabel errorLabel;

	/**
	 * Holds the dialog's result; it is written only by the constructors and the two button
	 * handlers.
	 */
	private char password[];

	/**
	 * Filled once by the static initializer below; initComponents reads indices 0 to 16 and the
	 * constructors read indices 8 and 13.
	 */
	private static final String[] strings;
	// Decodes the string table
	static
	{
		// Reads the encoded text as chunks, where the char at each chunk boundary gives the length
		// of the next chunk. Each char is XORed with the phase key combined with one of seven
		// masks, chosen by its index modulo 7. Each result is interned and stored in the next slot
		// of the 17-element array.
		String[] decoded = new String[17];
		int count = 0;

		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '#';
		int position = -1;
		outer: while (true)
		{
			// The first phase uses key 95, and the second phase uses key 53.
			int key = 95;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int nextStage = -1;
			while (true)
			{
				int stage = nextStage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int chunkKey = key;
				int decoding;
				if (charCount <= 1)
					decoding = 0;
				else
					decoding = 1;
				while (true)
				{
					if (decoding != 0)
					{
						if (limit <= index)
						{
							String value = new String(buffer).intern();
							// With stage -1 (the default branch), values are stored and reading
							// continues until the input runs out, which resets the position and
							// starts the second phase. With stage 0, the value is stored, and the
							// filled array is published to strings once the input is exhausted.
							switch (stage)
							{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '#';
								position = -1;
								break;
							}
							key = 53;
							position++;
							chunk = encoded.substring(position, position
									+ chunkLength);
							nextStage = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int xorKey = chunkKey;
					char[] target = buffer;
					int targetIndex = index;
					while (true)
					{
						char current = target[targetIndex];
						int mask;
						switch (index % 7)
						{
						case 0:
							mask = 88;
							break;
						case 1:
							mask = 25;
							break;
						case 2:
							mask = 82;
							break;
						case 3:
							mask = 78;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 3;
							break;
						default:
							mask = 40;
							break;
						}
						// Each char is replaced in place, so buffer holds the transformed text
						// when it is turned into a String.
						target[targetIndex] = (char) (current ^ (xorKey ^ mask));
						index++;
						if (chunkKey != 0)
						{
							decoding = 1;
							break;
						}
						xorKey = chunkKey;
						target = buffer;
						targetIndex = chunkKey;
					}
				}
			}
		}
	}

}
