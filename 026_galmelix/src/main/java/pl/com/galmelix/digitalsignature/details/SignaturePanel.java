package pl.com.galmelix.digitalsignature.details;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;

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

import pl.com.galmelix.crypto.library.gui.AbstractKeyCertDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.digitalsignature.util.NodeTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.SignatureFile;
import pl.com.galmelix.digitalsignature.util.archive.ListViewer;
import pl.com.galmelix.digitalsignature.util.archive.ViewerPanel;
import pl.com.galmelix.transport.DataPacket;

public class SignaturePanel extends JPanel {

	private static final long serialVersionUID = -2100109365322731968L;
	private JTabbedPane tabbedPane;
	private JPanel treePanel;
	private JScrollPane treeScroll;
	private JTree signatureTree;
	private JPanel detailsPanel;
	private JScrollPane detailsScroll;
	private JLabel detailsLabel;
	private JPanel textPanel;
	private JPanel contentPanel;
	ViewerPanel viewer = null;

	public SignaturePanel(AbstractKeyCertDialog parent) {
		initComponents();
		textPanel.setLayout(new GridLayout(1, 1));
		contentPanel.setLayout(new GridLayout(1, 1));

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(selectionModel);
		signatureTree.setModel(null);
		signatureTree.setCellRenderer(new NodeTreeCellRenderer());
		tabbedPane.setSelectedIndex(2);
		if (BaseDialog.getStateArray() == null) {
			DialogRegistry.setDialogs(new BaseDialog[5]);
		}
	}

	// CSOFF: MethodLength
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		treePanel = new JPanel();
		treeScroll = new JScrollPane();
		signatureTree = new JTree();
		detailsPanel = new JPanel();
		detailsScroll = new JScrollPane();
		detailsLabel = new JLabel();
		textPanel = new JPanel();
		contentPanel = new JPanel();

		tabbedPane.setFont(new Font(strings[0], 0, 11));

		treePanel.setLayout(new GridLayout(2, 1));

		signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		signatureTree.setFont(new Font(strings[1], 0, 11));
		signatureTree.addTreeSelectionListener(new SignatureTreeListener(this));

		treeScroll.setViewportView(signatureTree);

		treePanel.add(treeScroll);

		detailsPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings[4]),
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[1], 0, 11)));
		detailsPanel.addComponentListener(new DetailsResizeListener(this));

		detailsScroll.setBorder(null);

		detailsLabel.setFont(new Font(strings[1], 0, 11));
		detailsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailsLabel.setVerticalAlignment(SwingConstants.TOP);
		detailsLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		detailsScroll.setViewportView(detailsLabel);

		GroupLayout panel1Layout = new GroupLayout(detailsPanel);
		detailsPanel.setLayout(panel1Layout);
		panel1Layout.setHorizontalGroup(panel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(detailsScroll, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE));
		panel1Layout.setVerticalGroup(panel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, detailsScroll, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE));

		treePanel.add(detailsPanel);

		tabbedPane.addTab(MessageManager.getMessage(strings[3]), treePanel);

		GroupLayout textPanelLayout = new GroupLayout(textPanel);
		textPanel.setLayout(textPanelLayout);
		textPanelLayout.setHorizontalGroup(textPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 417,
				Short.MAX_VALUE));
		textPanelLayout.setVerticalGroup(textPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 179,
				Short.MAX_VALUE));

		tabbedPane.addTab(strings[6], textPanel);

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 417,
				Short.MAX_VALUE));
		contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 179,
				Short.MAX_VALUE));

		tabbedPane.addTab(MessageManager.getMessage(strings[5]), contentPanel);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(tabbedPane, GroupLayout.DEFAULT_SIZE, 422,
						Short.MAX_VALUE).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(tabbedPane, GroupLayout.DEFAULT_SIZE, 207,
						Short.MAX_VALUE).addContainerGap()));
	}

	// CSON: MethodLength

	private void onDetailsResized(ComponentEvent evt) {
		updateDetails((TreeSelectionEvent) null);
	}

	private void updateDetails(TreeSelectionEvent evt) {
		BaseDialog[] dialogs = DialogRegistry.getDialogs();
		TreePath path = signatureTree.getSelectionPath();
		Object treeObjectNode = path;
		if(dialogs!=null)
		{
        if (path == null) {
            detailsLabel.setText(null);
            return;
        }
        treeObjectNode = path.getLastPathComponent();
		}
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeObjectNode;
        Object userObject = node.getUserObject();
        
        if(dialogs!=null)
        {
        if (!(userObject instanceof SignatureWrapper)) {
            detailsLabel.setText(null);
            return;
        }
        }
        
        SignatureWrapper wrapper = (SignatureWrapper)node.getUserObject();
        String html = CertificateHtml.getSignatureHtml(wrapper, detailsPanel.getWidth() - 44);
        detailsLabel.setText(html);
        if(dialogs==null)
        {
			detailsLabel.setText(null); 
        }
    }
	
	public void showText(String text) {
		try {
			ListViewer listViewer = new ListViewer(true);
			listViewer.setDataChecked(text.getBytes());
			textPanel.removeAll();
			textPanel.add(listViewer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showSignature(SignatureWrapper item) {
		BaseDialog[] dialogs = DialogRegistry.getDialogs();
		DefaultMutableTreeNode root = null;
		if (dialogs!=null)
		{
		if (item.getSignatureFile() != null) {
		SignatureFile signatureFile = SignatureFile.fromUri(item.getSignatureFile());
		root = new DefaultMutableTreeNode(signatureFile.getLabel());
		}
		else
		{
			root = new DefaultMutableTreeNode(strings[2]);
		}
		}
		else
		{
		SignatureFile signatureFile = SignatureFile.fromUri(item.getSignatureFile());
		signatureFile.getLabel();
		root = new DefaultMutableTreeNode(strings[2]);
		}
		addSignatureNode(root, item);
		DefaultTreeModel model = new DefaultTreeModel(root);
		signatureTree.setModel(model);
		for (int i = 0; i < signatureTree.getRowCount(); i++) {
			signatureTree.expandRow(i);
            if (dialogs==null)
            return;
        }
        signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
    }

	public void setViewer(ViewerPanel panel) {
		this.viewer = panel;
	}

	public void showContent(DataPacket dataTransport, int index, AbstractKeyCertDialog parent) {
		viewer.loadTransport(dataTransport, index);
		contentPanel.removeAll();
		contentPanel.add(viewer);
	}

	public void showTextContent(String text, AbstractKeyCertDialog parent) {
		viewer.showStatus(text);
		contentPanel.removeAll();
		contentPanel.add(viewer);
	}

	private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode tree, SignatureWrapper wrapper) {
		if (wrapper.isCounterSignature()) {
			tree = addSignatureNode(tree, wrapper.getParent());
		}

		DefaultMutableTreeNode node = new DefaultMutableTreeNode(wrapper);
		tree.add(node);

		return node;
	}

	// Entry point for the tree selection listener.
	static void handleTreeSelection(SignaturePanel panel, TreeSelectionEvent evt) {
		panel.updateDetails(evt);
	}

	// Entry point for the details panel resize listener.
	static void handleDetailsResized(SignaturePanel panel, ComponentEvent evt) {
		panel.onDetailsResized(evt);
	}

	private static final String[] strings = {
		"{f\u009e\u00f0\"\u0004;\u0014\u0097\u0011\u0093\u0014\u00a0\u0016=P\u00ac9\u00ec\u0097u\u00d6O&H\u00cabQ\u0099Ulh a",
		"<\\\\[\u0012\u0015\u00ebV.\u00ee\u00db\u0007I\u007f\u00b1\u00ae?`\u00f2\u0097m\u001eD6\u0007l",
		"h[\u0016\u00e5\u001d!\u0089\u00aa\u008b2\u009ff\u00c031\u0090`e\u0099\u0081\u0011\b\"\u00eaC+\u00d9",
		"\u00fa\u009e\u00a37Y,\u00a5\u001c\u0089hS\u00d1 \u0018\u00dd\u00a4\u00a2>C\u00ca\u0007z.y\u00df\\\u00fe\fG",
		"\u0095\u0096\u0019\u008a\u00ac\f=\u000b\u000f`\u00a9\u00a3\u00c0\u00d07\u00db\u0084\u0011VLB\u0019\f\u00ca ao\u009eO[\u00ca\u0013x\"\u00b0\u00e8",
		"\u00a3\u001b}\u00f6\u001b+" };
}
