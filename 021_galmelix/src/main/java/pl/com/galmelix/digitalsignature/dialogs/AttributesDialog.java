/*
 * A dialog that lists an array of attribute wrappers as name and value rows in a two-column table.
 * Clicking a row shows that attribute's extra value in a read-only text area below the table. The
 * constructor builds the components and then swaps the table's placeholder model for one filled
 * from the array, so table row i always stands for attributes[i]. The close button, the Escape
 * binding and the window close all end in dispose(). Listener objects reach the private handlers
 * only through the static forward methods at the bottom.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.util.ParameterValidator;

public class AttributesDialog extends BaseDialog {

    private static final long serialVersionUID = -7563910232232056353L;

    /**
     * Kept in the same order as the table rows, because showSelectedValue uses the selected row
     * number directly as an index into this array.
     */
    private AttributesWrapper[] attributes = null;
    
    private JButton closeButton;
    private JPanel buttonPanel;
    private JScrollPane detailsScroll;
    private JTextArea detailsArea;
    private JTable table;
    private JScrollPane tableScroll;
    
    /**
     * Built in the constructor after initComponents, and it replaces the four-row placeholder
     * model.
     */
    private DefaultTableModel tableModel = null;   

    /**
     * Filled once by the static block; its entries serve as message lookup keys, font family names
     * and the label passed to assertNotNull.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by this dialog.
    static {
        // Eight slots, so the segments below must yield at most eight entries or the store into
        // decoded fails.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 5;
        int position = -1;
        int key = 91;
        boolean lastPart = false;
        while (true) {
            // Position starts at -1, so the first chunk begins at offset 0 with the fixed length
            // of 5; each later chunk's length is the char just before it, e.g. after [0,5) the
            // length is charAt(5) and the next chunk starts at 6.
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles every seven chars, so index 8 uses 8 % 7 = 1 and mask 22; each
                // char is XORed with key ^ mask.
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal results share one String instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The first data segment is followed by exactly one second segment with key 79; the
            // loop ends only when that second segment is used up.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            position = -1;
            key = 79;
            lastPart = true;
        }
        STRINGS = decoded;
    }
    
    /**
     * The order matters: the components must exist before the default button, the table model and
     * the font are set, or those calls hit null fields.
     */
    public AttributesDialog(JDialog parent, boolean modal, String title, AttributesWrapper[] attributes) {
        super(parent, modal, title);
        // The check runs before the array is stored or read; only the reference is stored, so
        // later changes to the caller's array show up in showSelectedValue.
        ParameterValidator.assertNotNull(STRINGS[1], attributes);
        
        this.attributes = attributes;
        
        initComponents();
        bindEscapeKey();
        centerOn(parent);
        
        // Pressing Enter anywhere in the dialog fires the close button.
        getRootPane().setDefaultButton(closeButton);
        
        tableModel = new DefaultTableModel(
        	new String[] {
        		MessageManager.getMessage(STRINGS[3]), 
        		MessageManager.getMessage(STRINGS[2])
        	},
        	0 
        );
        
        // Adds one row per attribute in array order; an empty array leaves the table with headers
        // only.
        for (int i = 0; i < attributes.length; i++) {
            String[] rowData = new String[] {   attributes[i].getName(), 
                                                attributes[i].getValue() }; 
            
            tableModel.addRow(rowData);
        }   // for i
        
        // After this line the four empty rows from initComponents are gone.
        table.setModel(tableModel);
        
        // Overrides the smaller STRINGS[7] font at size 10 set in initComponents.
        detailsArea.setFont(new Font(STRINGS[5],
                Font.PLAIN, 12));
    }
    
    
    private void closeDialog(ActionEvent evt) {
        
        this.dispose();
        
    } // closeDialog(...)

    
    /**
    *  
    * Displays the extra value of the attribute selected in the table.
    * 
    * @param evt MouseEvent representing click on the table.
    * 
    */
   private void showSelectedValue(MouseEvent evt) {
       
       // Returns -1 when no row is selected.
       int selectedIndex = table.getSelectedRow();
       
       if (selectedIndex >= 0) {
    	   
    	   // The extra value must not be null, because indexOf is called on it next.
    	   String value = attributes[selectedIndex].getExtraValue();
    	   
    	   // Single-line text is word-wrapped to fit the area. Text with line breaks keeps its own
    	   // lines unwrapped, so "a\nb" shows as two lines and needs horizontal scrolling.
    	   if (value.indexOf("\n") < 0) {
           
    		   detailsArea.setLineWrap(true);
    		   detailsArea.setWrapStyleWord(true);
    		   
    	   } // if
    	   else {
           
    		   detailsArea.setLineWrap(false);
    		   detailsArea.setWrapStyleWord(false);
    	   
    	   } // else
           
    	   detailsArea.setText(value);
           
       }// if
       else {
    	   
           // Clears the area when a click leaves no row selected.
           detailsArea.setText(null);
       
       }// else
       
   } // showSelectedValue(...)

    
    private void initComponents() {
        buttonPanel = new JPanel();
        closeButton = new JButton();
        detailsScroll = new JScrollPane();
        detailsArea = new JTextArea();
        tableScroll = new JScrollPane();
        table = new JTable();

        // Closing the window disposes it, the same as the close button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        closeButton.setText(MessageManager.getMessage(STRINGS[4]));       
        // Maximum, minimum and preferred sizes are all set to 75x23, which fixes the button's
        // size.
        closeButton.setMaximumSize(new Dimension(75, 23));
        closeButton.setMinimumSize(new Dimension(75, 23));
        closeButton.setPreferredSize(new Dimension(75, 23));
        // closeDialog is private, so code outside this class reaches it only through
        // forwardCloseDialog.
        closeButton.addActionListener(new OwnerActionListener(this));

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // A gap of at least 315 that can grow without limit pushes the button to the right edge.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(315, Short.MAX_VALUE)
                .add(closeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The growing gap above the button keeps it at the bottom of the panel.
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)                
                .add(closeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        detailsArea.setColumns(20);
        detailsArea.setEditable(false);
        detailsArea.setFont(new Font(STRINGS[7], 0, 10));
        detailsArea.setLineWrap(true);
        detailsArea.setRows(5);
        detailsArea.setWrapStyleWord(true);
        detailsScroll.setViewportView(detailsArea);

        // Placeholder model with four empty rows. The constructor replaces it, so nothing outside
        // this method should depend on it.
        table.setModel(new SlotTableModel(this, 
            new Object[][] {
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String[] {
                MessageManager.getMessage(STRINGS[6]), MessageManager.getMessage(STRINGS[0])
            }
        ));
        // A click on the table leads to showSelectedValue, which reads the selected row.
        table.addMouseListener(new TableClickListener(this));
        tableScroll.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both scroll panes stretch with the dialog width from a preferred width of 380.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tableScroll, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(detailsScroll, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The table has a fixed height of 190; only the details area, preferred at 202, takes any
        // extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(tableScroll, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(detailsScroll, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the window to the layouts' preferred sizes, so it has to come after all of them
        // are set.
        pack();
    } // initComponents()


    // Entry points used by the listener classes.
    static void forwardCloseDialog(AttributesDialog dialog, ActionEvent evt) {
        dialog.closeDialog(evt);
    }

    static void forwardTableClick(AttributesDialog dialog, MouseEvent evt) {
        dialog.showSelectedValue(evt);
    }

}	// AttributesDialog
