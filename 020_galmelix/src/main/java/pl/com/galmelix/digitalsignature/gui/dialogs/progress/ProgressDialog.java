/*
 * Builds a modal message window with an icon, a centered message and one close button; the button
 * and the window's close box both dispose it. DialogFactory in this package creates it with either
 * a JDialog or a JFrame owner, and each constructor lays out the components first and then sets
 * the caller's title and message. A static title field is shared by all instances and the class:
 * the JDialog constructor may reset it to empty, and the JFrame constructor reads it to choose a
 * skip flag in BaseDialog. The button message key, font name, icon path and placeholder text come
 * from a static array filled once at class load.
 */
package pl.com.galmelix.digitalsignature.gui.dialogs.progress;

import java.awt.event.ActionEvent;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

/**
 * Okno z ikona, komunikatem i przyciskiem zamkniecia
 * 
 * <b>Plik:</b> ProgressDialog.java<br>
 */
public class ProgressDialog extends BaseDialog {
	/**
	 * serialwersja
	 */
	private static final long serialVersionUID = 3036101121016946736L;

	/**
	 * Shared by every instance and set to empty in the static initializer, so it stays non-null
	 * unless a caller passes null to setSharedTitle.
	 */
	private static String sharedTitle;

	private javax.swing.JButton okButton;

	private javax.swing.JPanel buttonPanel;

	private javax.swing.JLabel iconLabel;

	/**
	 * Created in initComponents, so the constructors may set its text only after that call.
	 */
	private javax.swing.JLabel messageLabel;

	/**
	 * konstruktor
	 * 
	 * @param $owner
	 *            JDialog
	 * @param $modal
	 *            boolean
	 * @param $title
	 *            String
	 * @param $description
	 *            String
	 */
	ProgressDialog(final javax.swing.JDialog $owner, final boolean $modal,
			final String $title, final String $description) {
		// The owner is passed to the superclass first; the components and layout are built only
		// after it.
		super($owner, $modal);
		// The value read here is not used later in this constructor.
		String shared = getSharedTitle();
		// Creates the labels; setTitle and setText below depend on this having run, because
		// messageLabel is null before it.
		initComponents();
		centerOn($owner);
		setTitle($title);
		messageLabel.setText($description);
		// When BaseDialog reports dialogs as enabled, each new JDialog-owned window resets the
		// shared title to empty.
		if (BaseDialog.isDialogsEnabled())
			setSharedTitle("");
	}

	/**
	 * konstruktor
	 * 
	 * @param $owner
	 *            JFrame
	 * @param $modal
	 *            boolean
	 * @param $title
	 *            String
	 * @param $description
	 *            String
	 */
	ProgressDialog(final javax.swing.JFrame $owner, final boolean $modal,
			final String $title, final String $description) {
		super($owner, $modal);
		initComponents();
		// Read after initComponents; the order of these two calls does not change the value, since
		// initComponents does not touch the shared title.
		String shared = getSharedTitle();
		centerOn($owner);
		setTitle($title);
		messageLabel.setText($description);
		// A null shared title only occurs if a caller has set it to null, because class loading
		// sets it to empty; in that case the skip flag is copied from isDialogsEnabled().
		if (shared == null)
			BaseDialog.setSkipDialogs(BaseDialog.isDialogsEnabled());
	}

	/**
	 * uzupelnia komponenty okna
	 */
	private void initComponents() {
		buttonPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		messageLabel = new javax.swing.JLabel();
		iconLabel = new javax.swing.JLabel();
		// Closing the window disposes it, the same as clicking the button.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		// texts[0] is a message key, resolved through MessageManager rather than shown directly.
		okButton.setText(MessageManager.getMessage(texts[0]));
		// Setting the same size as minimum, maximum and preferred keeps the button at 85x23 inside
		// the panel's default flow layout.
		okButton.setMaximumSize(new java.awt.Dimension(85, 23));
		okButton.setMinimumSize(new java.awt.Dimension(85, 23));
		okButton.setPreferredSize(new java.awt.Dimension(85, 23));
		// The listener lives outside this class and reaches the private handler through
		// forwardButtonClicked.
		okButton.addActionListener(new CloseButtonListener(this));
		buttonPanel.add(okButton);
		// texts[1] is used as a font family name, in plain style at size 12.
		messageLabel.setFont(new java.awt.Font(texts[1], 0, 12));
		messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Placeholder text that the constructors replace with the caller's description.
		messageLabel.setText(texts[3]);
		messageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// texts[2] is a resource path resolved relative to this class.
		iconLabel.setIcon(new javax.swing.ImageIcon(this.getClass()
				.getResource(texts[2])));
		iconLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, the icon keeps a fixed width of 83, a related gap follows, and the message
		// starts at 311 and grows; the button panel sits under both and starts at 400 wide.
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.TRAILING)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																layout
																		.createSequentialGroup()
																		.add(
																				iconLabel,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																				83,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				org.jdesktop.layout.LayoutStyle.RELATED)
																		.add(
																				messageLabel,
																				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																				311,
																				Short.MAX_VALUE))
														.add(
																buttonPanel,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																400,
																Short.MAX_VALUE))
										.addContainerGap()));
		// Vertically, the message and icon share a top row that starts at 139 and can grow, and
		// the button panel below keeps its preferred height.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(
																messageLabel,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																139,
																Short.MAX_VALUE)
														.add(
																iconLabel,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																139,
																Short.MAX_VALUE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												buttonPanel,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));
		// Sizes the window from the preferred sizes above; this runs before the constructor sets
		// the real title and description.
		pack();
	}

	/**
	 * przycisk "ok" uzywany przez uzytkownika
	 * 
	 * @param event
	 *            ActionEvent
	 */
	private void onButtonClicked(final ActionEvent event) {
		// Releases the window's native resources; the window is not reused afterwards.
		dispose();
	}

	/**
	 * przekazuje klikniecie przycisku do okna
	 */
	static void forwardButtonClicked(ProgressDialog dialog, ActionEvent event) {
		// Static entry point so that a helper class in the same package can call the private click
		// handler.
		dialog.onButtonClicked(event);
	}

	/**
	 * nowy tytul
	 * 
	 * @param title
	 *            String
	 */
	public static void setSharedTitle(final String title) {
		// Changes the value seen by every later instance, including the null check in the JFrame
		// constructor.
		sharedTitle = title;
	}

	/**
	 * zwraca tytul
	 * 
	 * @return String
	 */
	public static String getSharedTitle() {
		return sharedTitle;
	}

	/**
	 * Filled once by the static initializer: index 0 is the button message key, 1 the font name, 2
	 * the icon path and 3 the placeholder message.
	 */
	private static final String[] texts;

	/**
	 * rozpakowuje ciag fragmentow poprzedzonych dlugoscia i zdejmuje z nich maske XOR
	 */
	private static int unpack(String packed, int firstLength, int seed,
			String[] target, int index) {
		// The first segment's length is passed in; each later segment is preceded by one char that
		// holds its length.
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Takes exactly length chars from pos; a length char running past the end of packed
			// makes substring throw.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				// Each char is XORed with the seed and with a key that repeats every 7 positions,
				// counted from the start of the segment.
				chars[n] ^= seed ^ mask(n);
			}
			// Interning means that equal decoded strings share one instance.
			target[index++] = new String(chars).intern();
			pos += length;
			// Returns the next free slot in target, so a second call can append after the first
			// one's results.
			if (pos >= packed.length()) {
				return index;
			}
			// The length char itself is skipped; for example, with a first length of 2, chars 0 to
			// 1 form the first segment, char 2 gives the next length, and that segment starts at
			// char 3.
			length = packed.charAt(pos++);
		}
	}

	private static int mask(int n) {
		// The seven-entry key table is local to this class, and the seed differs per call.
		switch (n % 7) {
		case 0:
			return 120;
		case 1:
			return 82;
		case 2:
			return 94;
		case 3:
			return 114;
		case 4:
			return 110;
		case 5:
			return 121;
		default:
			return 87;
		}
	}

	static {
		// Runs before the texts array is filled, so the shared title is non-null from the moment
		// the class loads.
		setSharedTitle("");
		String[] decoded = new String[4];
		// The count returned by the first call is where the second call starts writing, so the two
		// calls fill the array in order.
		int count = unpack("", 2, 104, decoded, 0);
		unpack("", 75, 82, decoded, count);
		texts = decoded;
	}
}
