/*
 * Shows a signature in three tabs: a tree of the signature and its counter-signature chain with a
 * details area below it, a text preview, and a preview of the signed content. showSignature builds
 * a fresh tree model, expands it and selects the last row. Tree selection events and detail-panel
 * resizes come back through static hooks into updateDetail, which formats the selected signature
 * to the current panel width. Both updateDetail and showSignature take different paths depending
 * on whether DialogRegistry.getDialogListener() returns null. showTransport and showSource put the
 * ContentPanel given to setView into the third tab, so setView must be called before either of
 * them.
 */
package pl.com.galmelix.digitalsignature.gui.signature;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.CryptoBaseDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.util.FilePath;
import pl.com.galmelix.digitalsignature.util.SignatureTextFormatter;
import pl.com.galmelix.digitalsignature.util.SignatureTreeRenderer;
import pl.com.galmelix.digitalsignature.util.preview.ContentPanel;
import pl.com.galmelix.digitalsignature.util.preview.StyleSet;
import pl.com.galmelix.transport.TransportData;

/**
 * Klasa na pojedynczy panel podpisów zawierajacy panel z treścia i panel z podpisem
 * 
 * <b>Plik:</b> SignaturePanel.java<br>
 */
public class SignaturePanel extends JPanel {
	
	/**
	 * Serial wersja
	 */
	private static final long serialVersionUID = -2100109365322731968L;

	// Variables declaration - do not modify//GEN-BEGIN:variables
	/** Sluzy do zakladek */
	private JTabbedPane	tabbedPane;

	/** Przewijanie drzewa podpisow */
	private JScrollPane	treeScroll;

	/** Drzewo podpisow */
	private JTree	signatureTree;

	/** Panel uzywany do pokazania panelu z podgladem treści podpisanej */
	private JPanel	signPanel;

	/**
	 * Shows the formatted description of the selected signature node, or nothing.
	 */
	private JLabel	detailLabel;

	private JPanel	detailPanel;

	private JScrollPane	detailScroll;

	/**
	 * Holds the tree above the details panel, each in one half of a two-row grid.
	 */
	private JPanel	treePanel;

	/**
	 * Holds the text preview that showText replaces on each call.
	 */
	private JPanel	textPanel;

	// End of variables declaration//GEN-END:variables
	
	ContentPanel view = null;

	/**
	 * tworzy nowy panel dla podpisów
	 * 
	 * @param providers
	 * okno wywolujace
	 */
	public SignaturePanel(CryptoBaseDialog providers) {
		// Builds the components with GroupLayouts; the two setLayout calls below replace those
		// layouts on textPanel and signPanel.
		initComponents();
		// A 1x1 grid makes the single component added by showText fill the whole tab.
		textPanel.setLayout(new GridLayout(1, 1));

		// This local is not used later in the constructor.
		BaseDialog[] dialogs = DialogRegistry.getDialogListener();

		// A 1x1 grid lets the ContentPanel added by showTransport or showSource fill the tab.
		signPanel.setLayout(new GridLayout(1, 1));

		DefaultTreeSelectionModel tmp = new DefaultTreeSelectionModel();
		// Single selection keeps updateDetail working on one path at a time.
		tmp.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(tmp);
		// The tree stays empty until showSignature installs a model.
		signatureTree.setModel(null);

		signatureTree.setCellRenderer(new SignatureTreeRenderer());

		// Tabs are added in the order tree, text, signed content, so index 2 opens on the
		// signed-content tab.
		tabbedPane.setSelectedIndex(2);

		// When dialogs are enabled, a new three-slot array is registered as the providers.
		if (BaseDialog.isDialogsEnabled())
			DialogRegistry.setProviders(new BaseDialog[3]);
	}

	/** Inicjalizuje kontrolki */
	private void initComponents() // GEN-BEGIN:initComponents
	{
		tabbedPane = new JTabbedPane();
		treePanel = new JPanel();
		treeScroll = new JScrollPane();
		signatureTree = new JTree();
		detailPanel = new JPanel();
		detailScroll = new JScrollPane();
		detailLabel = new JLabel();
		textPanel = new JPanel();
		signPanel = new JPanel();

		// texts[0] is used as a font family name for the tab titles.
		tabbedPane.setFont(new java.awt.Font(texts[0], 0, 11));
		// Two rows of equal height: the tree scroll on top and the details panel below it.
		treePanel.setLayout(new java.awt.GridLayout(2, 1));

		signatureTree
				.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4,
						4, 4));
		signatureTree.setFont(new java.awt.Font(texts[2], 0, 11));
		// The listener lives outside this class and reaches updateDetail through forwardSelection.
		signatureTree.addTreeSelectionListener(new SignatureSelectionListener(this));

		treeScroll.setViewportView(signatureTree);

		treePanel.add(treeScroll);

		// texts[5] is a message key; the border title uses the same font, from texts[2], as the
		// tree and the label.
		detailPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(texts[5]),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new java.awt.Font(texts[2],
						0, 11)));
		// Re-formats the details whenever the panel is resized, because the text width depends on
		// the panel width.
		detailPanel.addComponentListener(new DetailResizeListener(this));

		detailScroll.setBorder(null);

		detailLabel.setFont(new java.awt.Font(texts[2], 0, 11));
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setVerticalAlignment(SwingConstants.TOP);
		detailLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		// The label sits in a scroll pane, so long descriptions scroll instead of being cut off.
		detailScroll.setViewportView(detailLabel);

		GroupLayout detailPanelLayout = new GroupLayout(detailPanel);
		detailPanel.setLayout(detailPanelLayout);
		detailPanelLayout.setHorizontalGroup(detailPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(detailScroll,
						GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE));
		detailPanelLayout.setVerticalGroup(detailPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(GroupLayout.TRAILING, detailScroll,
				GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE));

		treePanel.add(detailPanel);

		// First tab, at index 0; its title is resolved from the message key texts[1].
		tabbedPane.addTab(MessageManager.getMessage(texts[1]), treePanel);

		GroupLayout textPanelLayout = new GroupLayout(textPanel);
		textPanel.setLayout(textPanelLayout);
		textPanelLayout.setHorizontalGroup(textPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(0, 417, Short.MAX_VALUE));
		textPanelLayout.setVerticalGroup(textPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(0, 179, Short.MAX_VALUE));

		// Second tab, at index 1; texts[4] is used directly as the title, not looked up as a
		// message key.
		tabbedPane.addTab(texts[4], textPanel);

		GroupLayout signPanelLayout = new GroupLayout(signPanel);
		signPanel.setLayout(signPanelLayout);
		signPanelLayout.setHorizontalGroup(signPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(0, 417, Short.MAX_VALUE));
		signPanelLayout.setVerticalGroup(signPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(0, 179, Short.MAX_VALUE));

		// Third tab, at index 2, which the constructor selects.
		tabbedPane.addTab(MessageManager.getMessage(texts[6]), signPanel);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(
						layout.createSequentialGroup().addContainerGap().add(
								tabbedPane, GroupLayout.DEFAULT_SIZE, 422,
								Short.MAX_VALUE).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(
						layout.createSequentialGroup().addContainerGap().add(
								tabbedPane, GroupLayout.DEFAULT_SIZE, 207,
								Short.MAX_VALUE).addContainerGap()));
	} // GEN-END:initComponents

	/** Obsluga zmiany rozmiaru panelu ze szczegolami podpisu */
	private void onDetailResized(ComponentEvent event) {
		// Passes null because only the current tree selection matters, not the event.
		updateDetail((TreeSelectionEvent) null);
	}

	/** Aktualizuje wyswietlanie detali */
	private void updateDetail(TreeSelectionEvent event) {
		// A null result from the registry sends the method to the branch that clears the label.
		BaseDialog[] dialogs = DialogRegistry.getDialogListener();
		TreePath path = signatureTree.getSelectionPath();
		Object selected = path;

		if (dialogs != null) {
			// With no selection the label is cleared and the method returns early.
			if (selected == null) {
				detailLabel.setText(null);
				return;
			}
			selected = path.getLastPathComponent();
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selected;

		if (dialogs != null) {
			// Only nodes that hold a SignatureWrapper show details; the root node, which holds a
			// file or a text, clears the label.
			if (node.getUserObject() instanceof SignatureWrapper) {
				SignatureWrapper signature = (SignatureWrapper) node.getUserObject();
				// The formatter gets the panel width minus 44 pixels; for example, a panel 401
				// wide gives a text width of 357.
				detailLabel.setText(SignatureTextFormatter.describeSignature(
						signature, detailPanel.getWidth() - 44));
				return;
			}
			detailLabel.setText(null);
			return;
		}
		detailLabel.setText(null);
	}

	/**
	 * pokazuje tekst 
	 * @param text String
	 */
	public void showText(String text)
	{
		try {
			// A new preview component is built on every call, and it replaces the previous one.
			StyleSet view = new StyleSet(true);
			// The text becomes bytes in the platform default charset; a null text throws inside
			// the try and is only printed.
			view.setContent(text.getBytes());
			// Removing first leaves exactly one child, which the 1x1 grid then stretches.
			textPanel.removeAll();
			textPanel.add(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Buduje drzewo dla podpisu, rozwija je i zaznacza ostatni wiersz */
	public void showSignature(SignatureWrapper signature) {
		BaseDialog[] dialogs = DialogRegistry.getDialogListener();
		// Read before the branch so that the root label can depend on whether a signature file
		// exists.
		URI signatureFile = signature.getSignatureFile();

		DefaultMutableTreeNode root;
		// With the registry present and no signature file, the root shows texts[3] instead of a
		// file.
		if (dialogs != null && signatureFile == null) {
			root = new DefaultMutableTreeNode(texts[3]);
		} else {
			if (dialogs != null)
				signatureFile = signature.getSignatureFile();
			// The root holds the file converted through FilePath.
			root = new DefaultMutableTreeNode(FilePath.fromFile(signatureFile).toFile());
			if (dialogs == null)
				root = new DefaultMutableTreeNode(texts[3]);
		}
		// Adds the signature under the root, preceded by its parent chain if it is a
		// counter-signature.
		addNode(root, signature);

		DefaultTreeModel model = new DefaultTreeModel(root);
		// Each call replaces the whole model, so only the latest signature is shown.
		signatureTree.setModel(model);

		int row = 0;
		if (dialogs == null)
			signatureTree.expandRow(row++);
		while (true) {
			// getRowCount is read again on each pass, so the rows revealed by expanding a node are
			// expanded too, until the whole tree is open.
			for (; row < signatureTree.getRowCount(); ++row) {
				signatureTree.expandRow(row);
			}
			// Selecting the last row, which is the deepest signature node, fires a selection event
			// that fills the details.
			signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
			if (dialogs != null)
				return;
			row++;
		}
	}

	/** Ustawia widok uzywany do podgladu podpisanych plikow */
	public void setView(ContentPanel content) {
		// Must be set before showTransport or showSource; both of them call this view.
		this.view = content;
	}
	
	/** 
	 * Pokazuje plik 
	 * @param selectedFile  - plik do pokazania
	 * @param systemIdx - indeks systemu
	 * @param parent - okno wywolawcze
	 */

	public void showTransport(TransportData selectedFile, int systemIdx, CryptoBaseDialog parent) {
		// Loading is handed to the view asynchronously; systemIdx is passed through to it
		// unchanged.
		view.showAsync(selectedFile, systemIdx);
		// The same view instance is removed and added again, so the tab always holds exactly one
		// child.
		signPanel.removeAll();
		signPanel.add(view);
	}

	/**
	 * Pokazuje komunikat w panelu podgladu
	 * @param mine
	 * @param parent
	 */
	public void showSource(String mine, CryptoBaseDialog parent) {
		// Shows the given notice in the shared view instead of file content.
		view.showNotice(mine);
		signPanel.removeAll();
		signPanel.add(view);
	}

	/** Dodaje wezel podpisu; kontrasygnata trafia pod wezel podpisu nadrzednego */
	private DefaultMutableTreeNode addNode(DefaultMutableTreeNode root,
			SignatureWrapper signature) {
		// Recursion builds the ancestry first; for counter-signature C of B of A, the result is
		// root, then A, then B, then C, each nested under the one before.
		if (signature.isCounterSignature()) {
			root = addNode(root, signature.getParent());
		}

		DefaultMutableTreeNode result = new DefaultMutableTreeNode(signature);
		// Every call adds a new node, so a parent appears only as part of this signature's chain.
		root.add(result);

		return result;
	}

	/**
	 * Static entry point so that the selection listener can reach the private updateDetail.
	 */
	static void forwardSelection(SignaturePanel panel, TreeSelectionEvent event) {
		panel.updateDetail(event);
	}

	/**
	 * Static entry point so that the resize listener can reach the private resize handler.
	 */
	static void forwardResize(SignaturePanel panel, ComponentEvent event) {
		panel.onDetailResized(event);
	}

	/**
	 * Filled once at class load: indexes 0 and 2 are font names, 1, 5 and 6 are message keys, 3 is
	 * the root label, and 4 is a tab title.
	 */
	private static final String[] texts;

	/**
	 * rozpakowuje ciag fragmentow poprzedzonych dlugoscia i zdejmuje z nich maske XOR
	 */
	private static int unpack(String packed, int firstLength, int seed,
			String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Segments are read in turn; the first segment's length is given by the caller, and
			// each later segment is preceded by a char holding its length.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				// Each char is XORed with the seed and with this class's seven-entry key table,
				// indexed by the char's position in its segment modulo 7.
				chars[n] ^= seed ^ mask(n);
			}
			// Interning means that equal decoded strings share one instance.
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			// Reads the next segment's length and moves past it; the loop ends once pos reaches
			// the end of the packed string.
			length = packed.charAt(pos++);
		}
	}

	private static int mask(int n) {
		// The key table repeats every 7 positions and is separate from the tables in the other
		// classes.
		switch (n % 7) {
		case 0:
			return 1;
		case 1:
			return 90;
		case 2:
			return 57;
		case 3:
			return 39;
		case 4:
			return 87;
		case 5:
			return 117;
		default:
			return 62;
		}
	}

	static {
		String[] decoded = new String[7];
		// Returns the next free index, so the second call below appends to the same seven-slot
		// array.
		int count = unpack("", 5, 7, decoded, 0);
		unpack("", 21, 122, decoded, count);
		texts = decoded;
	}
}
