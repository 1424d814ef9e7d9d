package pl.com.galmelix.digitalsignature.gui;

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
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.FilePath;
import pl.com.galmelix.digitalsignature.util.NodeTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.view.ContentPanel;
import pl.com.galmelix.digitalsignature.util.view.ListViewer;
import pl.com.galmelix.transport.TransportData;

public class SignatureDetailsPanel extends JPanel {

    private static final long serialVersionUID = -2100109365322731968L;

    private JTabbedPane tabbedPane;
    private JTree signatureTree;
    private JLabel detailsLabel;
    private JScrollPane treeScrollPane;
    private JScrollPane detailsScrollPane;
    private JPanel treeContainer;
    private JPanel detailsPanel;
    private JPanel textPanel;
    private JPanel treePanel;


    public SignatureDetailsPanel(pl.com.galmelix.crypto.library.gui.BaseDialog kcd) {
        initComponents();

        textPanel.setLayout(new GridLayout(1, 1));
        treePanel.setLayout(new GridLayout(1, 1));

        DefaultTreeSelectionModel tsm = new DefaultTreeSelectionModel();
        tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        signatureTree.setSelectionModel(tsm);
        signatureTree.setModel(null);
        signatureTree.setCellRenderer(new NodeTreeCellRenderer());
    
        String texts[] = SignatureTablePanel.getTexts();

        tabbedPane.setSelectedIndex(2);
        
        if (BaseDialog.getInstances() != null) {
        	SignatureTablePanel.setTexts(new String[1]);
        }
        
    }

    private void initComponents()
    {
        tabbedPane = new JTabbedPane();
        treeContainer = new JPanel();
        treeScrollPane = new JScrollPane();
        signatureTree = new JTree();
        detailsPanel = new JPanel();
        detailsScrollPane = new JScrollPane();
        detailsLabel = new JLabel();
        textPanel = new JPanel();
        treePanel = new JPanel();

        tabbedPane.setFont(new Font(labels[5], Font.PLAIN, 11));

        treeContainer.setLayout(new GridLayout(2, 1));

        signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        signatureTree.setFont(new Font(labels[1], Font.PLAIN, 11));
        signatureTree.addTreeSelectionListener(new TreeSelectionHandler(this));
        treeScrollPane.setViewportView(signatureTree);

        treeContainer.add(treeScrollPane);

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(labels[6]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,new Font(labels[1], Font.PLAIN, 11)));
        detailsPanel.addComponentListener(new ComponentEventHandler(this));

        detailsScrollPane.setBorder(null);

        detailsLabel.setFont(new Font(labels[1], Font.PLAIN, 11));
        detailsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        detailsLabel.setVerticalAlignment(SwingConstants.TOP);
        detailsLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        detailsScrollPane.setViewportView(detailsLabel);
        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);

        detailsPanel.setLayout(detailsPanelLayout);

        detailsPanelLayout.setHorizontalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(detailsScrollPane, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
        );

        detailsPanelLayout.setVerticalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, detailsScrollPane, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
        );

        treeContainer.add(detailsPanel);

        tabbedPane.addTab(MessageManager.getMessage(labels[2]), treeContainer);

        GroupLayout textLayout = new GroupLayout(textPanel);

        textPanel.setLayout(textLayout);

        textLayout.setHorizontalGroup(
            textLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 417, Short.MAX_VALUE)
        );

        textLayout.setVerticalGroup(
            textLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 179, Short.MAX_VALUE)
        );

        tabbedPane.addTab(labels[4], textPanel);

        GroupLayout treeLayout = new GroupLayout(treePanel);

        treePanel.setLayout(treeLayout);

        treeLayout.setHorizontalGroup(
            treeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 417, Short.MAX_VALUE)
        );

        treeLayout.setVerticalGroup(
            treeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 179, Short.MAX_VALUE)
        );

        tabbedPane.addTab(MessageManager.getMessage(labels[3]), treePanel);

        GroupLayout layout = new GroupLayout(this);

        setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                .addContainerGap()
            )
        );
    }

    private void refreshDetails(ComponentEvent evt) {
        updateDetails(null);
    }

    private void updateDetails(TreeSelectionEvent evt) {
        SignatureWrapper sw;
    	String texts[] = SignatureTablePanel.getTexts();

        TreePath path = signatureTree.getSelectionPath();
        if (texts == null && path == null) {
            detailsLabel.setText(null);
        } else {
        	Object o;
        	if(texts == null)
        		o = path.getLastPathComponent();
        	else
        		o = path;
            
            DefaultMutableTreeNode node =(DefaultMutableTreeNode)o;
            Object data = node.getUserObject();
            
            if (texts == null) {
            	if ( (data instanceof SignatureWrapper) == false) {
            		detailsLabel.setText(null);
            	} else {
            		sw = (SignatureWrapper)node.getUserObject();
            		String htmlContent = CertificateDisplay.getSignatureHtml(sw, detailsPanel.getWidth() - 11 - 33);
            		detailsLabel.setText(htmlContent);
            	}
            	
            	if (texts != null)
            		detailsLabel.setText(null);
            }
            
            if (texts != null)
            	detailsLabel.setText(null);
        }
    }

    public void showText(String message) {
        try {
            ListViewer pc = new ListViewer(true);
            pc.loadData(message.getBytes());

            textPanel.removeAll();
            textPanel.add(pc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSignature(SignatureWrapper sw) {
    	String texts[] = SignatureTablePanel.getTexts();
    	
        DefaultMutableTreeNode treeRoot;
        if(texts == null)
        	treeRoot = (sw.getSignatureFile() != null) ?
            new DefaultMutableTreeNode(FilePath.fromUri(sw.getSignatureFile()).toFile()) : new DefaultMutableTreeNode(labels[0]);
        else {
        	FilePath.fromUri(sw.getSignatureFile()).toFile();
        	treeRoot = new DefaultMutableTreeNode(labels[0]);
        }

        addNode(treeRoot, sw);

        DefaultTreeModel model = new DefaultTreeModel(treeRoot);
        signatureTree.setModel(model);

        int i = 0;
        while (true) {
			if (i >= signatureTree.getRowCount()) {
				signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
				break;
			}
			signatureTree.expandRow(i);
			i++;
			if (texts == null)
				continue;
			return;
		}
	}

    ContentPanel dataPanel = null;

    public void setDataPanel(ContentPanel dPanel) {
        dataPanel = dPanel;
    }

    public void showTransportData(TransportData transport, int fileIndex, pl.com.galmelix.crypto.library.gui.BaseDialog kcd) {
        dataPanel.loadContent(transport, fileIndex);
        treePanel.removeAll();
        treePanel.add(dataPanel);
    }

    public void showData(String content, pl.com.galmelix.crypto.library.gui.BaseDialog kcd) {
        dataPanel.showText(content);
        treePanel.removeAll();
        treePanel.add(dataPanel);
    }

    private DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, SignatureWrapper sw) {
        DefaultMutableTreeNode childNode;
        if (sw.isCounterSignature()) {
            parent = addNode(parent, sw.getParent());
        }
        childNode = new DefaultMutableTreeNode(sw);
        parent.add(childNode);

        return childNode;
    }

    static void handleTreeSelection(SignatureDetailsPanel panel, TreeSelectionEvent evt) {
        panel.updateDetails(evt);
    }

    static void handleComponentEvent(SignatureDetailsPanel panel, ComponentEvent evt) {
        panel.refreshDetails(evt);
    }


    private static final String[] labels;

    // decodes the label strings: each part is xored with its key and a position-dependent mask
    static {
        String[] values = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\f';
        int position = -1;
        int key = 71;
        boolean secondPass = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            values[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0005';
            position = -1;
            key = 89;
            secondPass = true;
        }
        labels = values;
    }
}
