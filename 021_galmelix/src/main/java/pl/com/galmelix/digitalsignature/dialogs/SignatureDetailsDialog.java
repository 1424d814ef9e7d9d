/*
 * A dialog that shows a certificate in two tabs. The header tab has a full text summary and an
 * icon chosen by certificate type. The fields tab lists the fields parsed from the certificate,
 * with the selected field's raw value shown below the list. initComponents builds three tabs in a
 * fixed order, and the constructor then removes the third tab by index, so any change to the tab
 * order affects which tab disappears. Table rows are filled in the same order as signatureItems,
 * and showSelectedValue depends on that to map a clicked row back to its field. Listener objects
 * call the static forward methods, which pass the event on to the instance handlers.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.CertificateField;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.CertificateInfo;
import pl.com.galmelix.util.ParameterValidator;

public class SignatureDetailsDialog extends BaseDialog {

    private static final long serialVersionUID = -8402246960184784745L;

    /**
     * Set from parseCertificate in the constructor. Row i of the table always comes from element
     * i.
     */
    private CertificateField[] signatureItems = null;

    private DefaultTableModel tableModel = null;

    /**
     * Sixteen entries, decoded the same way as in AttributesDialog but with different keys and
     * masks; they are used as message keys, font names and the assertNotNull label.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by this dialog.
    static {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk of the first segment is 2 chars long. Later chunk lengths are read from
        // the char just before each chunk.
        int chunkLength = 2;
        int position = -1;
        int key = 75;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                // Each char is XORed with key ^ mask, where the mask is picked by index % 7, e.g.
                // index 9 gives 2 and so mask 112.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the first segment comes exactly one more, which starts with a 5-char chunk and
            // key 103. The loop stops once that segment is used up.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            position = -1;
            key = 103;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    public SignatureDetailsDialog(JDialog parent, boolean modal, CertificateInfo cert) {

        // No title is passed here; initComponents sets it from STRINGS[11].
        super(parent, modal);

        // Runs before cert is read, so a null certificate stops construction before any component
        // exists.
        ParameterValidator.assertNotNull(STRINGS[6], cert);
        
        // Must run first, because the label, table, close button and tabs below are all created
        // there.
        initComponents();
        bindEscapeKey();
        centerOn(parent);
        
        getRootPane().setDefaultButton(closeButton);
                
        // subject
        this.subjectLabel.setText(CertificateDisplay.buildCertificateFullInfo(cert));
        // The icon and its tooltip both come from the same certificate type value.
        iconLabel.setIcon(CertificateDisplay.getCertificateIcon(cert.getCertificateType()));
        iconLabel.setToolTipText(CertificateDisplay.getCertificateTypeName(cert.getCertificateType()));
        
        tableModel = new DefaultTableModel(
        		new String[] {
        			MessageManager.getMessage(STRINGS[1]),
        			MessageManager.getMessage(STRINGS[9])
        		},
        		0 
        );
        
        // The parsed fields become both the table rows and the source of the raw values shown on
        // click.
        signatureItems = CertificateField.parseCertificate(cert.getCert());
        
        // One row per field, with its label and display text. A certificate that parses to no
        // fields gives an empty table.
        for (int i = 0; i < signatureItems.length; i++) {
           
        	CertificateField item = signatureItems[i];
            
            String[] rowData = new String[] {
               
            		item.getLabel(), 
                    item.getText()
            };
            
            tableModel.addRow(rowData);
        
        }	// for i
        
        // Replaces the four-row CertTableModel placeholder set in initComponents.
        table.setModel(tableModel);
        
        // Overrides the STRINGS[10] font at size 10 set in initComponents.
        detailsArea.setFont(new Font(STRINGS[5],
                Font.PLAIN, 12));
        
        // Index 2 is emptyPanel, the third tab added in initComponents after headerPanel (0) and
        // attributesPanel (1). Adding a tab earlier in that order would remove the wrong one.
        tabbedPane.removeTabAt(2);
    
    } // SignatureDetailsDialog#SignatureDetailsDialog(JDialog, boolean, CertificateInfo)
      
    
	/**
	 * Builds all components and their layouts and adds the three tabs in index order, then packs
	 * the window.
	 */
	private void initComponents() {
		tabbedPane 		= new JTabbedPane();
		headerPanel 	= new JPanel();
		subjectLabel 	= new JLabel();
		iconLabel 		= new JLabel();
		separator 		= new JSeparator();
		headingLabel 	= new JLabel();
		attributesPanel = new JPanel();
		tableScroll 	= new JScrollPane();
		table 			= new JTable();
		detailsScroll 	= new JScrollPane();
		detailsArea 	= new JTextArea();
		actionButton 	= new JButton();
		emptyPanel 		= new JPanel();
		buttonPanel 	= new JPanel();
		closeButton 	= new JButton();
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(MessageManager.getMessage(STRINGS[11]));
		// Placeholder text. The constructor replaces it with the certificate summary.
		subjectLabel.setText(MessageManager.getMessage(STRINGS[2]));
		// Top alignment keeps multi-line summary text starting at the top of its tall area.
		subjectLabel.setVerticalAlignment(SwingConstants.TOP);
		// Clicks on the icon are routed to onLabelClick through forwardLabelClick.
		iconLabel.addMouseListener(new CertClickListener(this));
		headingLabel.setFont(new Font(STRINGS[8], Font.BOLD, 11));
		headingLabel.setText(MessageManager.getMessage(STRINGS[12]));
		
		GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
		headerPanel.setLayout(headerPanelLayout);
		
		// The subject label, the icon and heading row, and the separator are stacked with aligned
		// edges. A gap of at least 50 sits between the icon and the 305-wide heading.
		headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,headerPanelLayout.createSequentialGroup().addContainerGap().add(headerPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, subjectLabel, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).add(GroupLayout.LEADING, headerPanelLayout.createSequentialGroup().add(iconLabel).addPreferredGap(LayoutStyle.RELATED, 50, Short.MAX_VALUE).add(headingLabel, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.LEADING, separator, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE)).addContainerGap()));
		// The heading row is at least 32 tall, the separator is fixed at 10, and the subject area
		// is fixed at 294.
		headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,headerPanelLayout.createSequentialGroup().addContainerGap().add(headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(headingLabel, GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE).add(iconLabel)).addPreferredGap(LayoutStyle.RELATED).add(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(subjectLabel, GroupLayout.PREFERRED_SIZE, 294, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// Becomes tab index 0.
		tabbedPane.addTab(MessageManager.getMessage(STRINGS[3]), headerPanel);
		
		// Four-row placeholder, replaced in the constructor.
		table.setModel(new CertTableModel(this, new Object[][] {{null, null},
				{null, null},
				{null, null},
				{null, null}}, new String[] {
				MessageManager.getMessage(STRINGS[14]), MessageManager.getMessage(STRINGS[15])
		}
		));
		// Table clicks lead to showSelectedValue, which reads the selected row.
		table.addMouseListener(new SlotClickListener(this));
		tableScroll.setViewportView(table);
		detailsArea.setColumns(20);
		detailsArea.setEditable(false);
		detailsArea.setFont(new Font(STRINGS[10], Font.PLAIN, 10));
		detailsArea.setLineWrap(true);
		detailsArea.setRows(5);
		detailsArea.setWrapStyleWord(true);
		detailsScroll.setViewportView(detailsArea);
		actionButton.setText(MessageManager.getMessage(STRINGS[4]));
		actionButton.setEnabled(false);
		// Maximum, minimum and preferred sizes are all set to 120x23, which fixes the button's
		// size.
		actionButton.setMaximumSize(new Dimension(120, 23));
		actionButton.setMinimumSize(new Dimension(120, 23));
		actionButton.setPreferredSize(new Dimension(120, 23));
		
		GroupLayout attributesPanelLayout = new GroupLayout(attributesPanel);
		attributesPanel.setLayout(attributesPanelLayout);
		
		// The table and details panes stretch from a width of 355, and the action button keeps its
		// preferred size aligned right.
		attributesPanelLayout.setHorizontalGroup(attributesPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,attributesPanelLayout.createSequentialGroup().addContainerGap().add(attributesPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, detailsScroll, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).add(tableScroll, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).add(actionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		// The table is fixed at 160 tall. The details pane grows from 153, and the action button
		// sits under it.
		attributesPanelLayout.setVerticalGroup(attributesPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,attributesPanelLayout.createSequentialGroup().addContainerGap().add(tableScroll, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(detailsScroll, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(actionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// Becomes tab index 1.
		tabbedPane.addTab(MessageManager.getMessage(STRINGS[7]), attributesPanel);
		
		GroupLayout emptyPanelLayout = new GroupLayout(emptyPanel);
		emptyPanel.setLayout(emptyPanelLayout);
		
		// Preferred size is 375 by 370, with a minimum of 0 in each direction.
		emptyPanelLayout.setHorizontalGroup(emptyPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 375, Short.MAX_VALUE));
		emptyPanelLayout.setVerticalGroup(emptyPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 370, Short.MAX_VALUE));
		// Becomes tab index 2, the index the constructor removes.
		tabbedPane.addTab(MessageManager.getMessage(STRINGS[13]), emptyPanel);
		
		closeButton.setText(MessageManager.getMessage(STRINGS[0]));
		closeButton.setPreferredSize(new Dimension(75, 23));
		// closeDialog is reachable from listener classes through forwardCloseDialog.
		closeButton.addActionListener(new ActionForwardListener(this));
		
		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		
		// A gap of at least 315 that can grow pushes the close button to the right edge.
		buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,buttonPanelLayout.createSequentialGroup().addContainerGap(315, Short.MAX_VALUE).add(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		
		// Fixed 10-pixel margins on both sides of the tabbed pane, which grows from a width of
		// 380.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().add(10, 10, 10).add(tabbedPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).add(10, 10, 10)));
		// The tabbed pane takes any extra height, and the button panel stays at its preferred
		// height at the bottom.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,layout.createSequentialGroup().addContainerGap().add(tabbedPane, GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		
		// Must come after all layouts are set, so the window is sized from their preferred sizes.
		pack();
	}

    
	void onLabelClick(MouseEvent evt) {
        
	}
    
    
    /**
     * Disposes the dialog. The event argument is not read.
     */
    void closeDialog(ActionEvent evt) {
        
        this.dispose();
    
    }

    
    /**
     *  
     * Displays the extra value of the entry selected in the table.
     * 
     * @param evt MouseEvent representing click on the table.
     * 
     */
    void showSelectedValue(MouseEvent evt) {
        
        // Returns -1 when no row is selected.
        int selectedIndex = this.table.getSelectedRow();
        
        if (selectedIndex >= 0) {
            
            // Uses the raw value, not the text shown in the table. It must not be null, because
            // indexOf is called on it next.
            String value = this.signatureItems[selectedIndex].getRawValue();
            
            // Without a line break the text is word-wrapped. With one, lines are kept as they are,
            // so "x\ny" shows on two unwrapped lines.
            if (value.indexOf("\n") < 0) {  //$NON-NLS-1$
            
                this.detailsArea.setLineWrap(true);
                this.detailsArea.setWrapStyleWord(true);
                
            } // if
            else {
            
                this.detailsArea.setLineWrap(false);
                this.detailsArea.setWrapStyleWord(false);
            
            } // else
            
            this.detailsArea.setText(value);
            
        }// if
        else {
            
            // Clears the area when a click leaves no row selected.
            this.detailsArea.setText(null);
        
        }// else
        
    } // showSelectedValue(MouseEvent)


    // Entry points used by the listener classes.
    static void forwardLabelClick(SignatureDetailsDialog dialog, MouseEvent evt) {
        dialog.onLabelClick(evt);
    }

    static void forwardTableClick(SignatureDetailsDialog dialog, MouseEvent evt) {
        dialog.showSelectedValue(evt);
    }

    static void forwardCloseDialog(SignatureDetailsDialog dialog, ActionEvent evt) {
        dialog.closeDialog(evt);
    }

    
    // Variables declaration - do not modify
    private JPanel headerPanel;
    /**
     * Tabs are added in the order header, fields, empty. The constructor depends on that order
     * when it removes index 2.
     */
    private JTabbedPane tabbedPane;
    private JPanel attributesPanel;
    private JScrollPane detailsScroll;
    /**
     * Shows the raw value of the selected field. Its wrapping is switched on each click.
     */
    private JTextArea detailsArea;
    private JTable table;
    private JScrollPane tableScroll;
    private JPanel buttonPanel;
    private JButton closeButton;
    private JLabel subjectLabel;
    private JLabel iconLabel;
    private JLabel headingLabel;
    private JPanel emptyPanel;
    private JSeparator separator;
    private JButton actionButton;
    // End of variables declaration
	
}	// SignatureDetailsDialog
