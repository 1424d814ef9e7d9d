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
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.util.ParameterValidator;

public class AttributesDialog extends BaseDialog {

	private static final long serialVersionUID = -7563910232232056353L;

	private AttributesWrapper[] wrappers = null;
	private DefaultTableModel tableModel = null;

	private JButton closeButton;
    private JPanel buttonPanel;
    private JScrollPane tableScroll;
    private JScrollPane textScroll;
    private JTable table;
    private JTextArea textArea;

	public AttributesDialog(JDialog parent, boolean modal, String title,
			AttributesWrapper[] wrappers) {
		super(parent, modal, title);

		ParameterValidator.assertNotNull(strings[5], wrappers);
		this.wrappers = wrappers;

		initComponents();
		bindEscapeKey();
		centerOn(parent);
		getRootPane().setDefaultButton(this.closeButton);

		this.tableModel = new DefaultTableModel(
				new String[] {
						MessageManager.getMessage(strings[0]),
						MessageManager.getMessage(strings[1]) }, 0);
		for (int i = 0; i < wrappers.length; i++) {
			String[] rowData = new String[] { wrappers[i].getName(),
					wrappers[i].getValue() };
			this.tableModel.addRow(rowData);
		}
		this.table.setModel(this.tableModel);
		this.textArea.setFont(new Font(strings[2], Font.PLAIN, 12));
	}

	private void initComponents() {
		this.buttonPanel = new JPanel();
		this.closeButton = new JButton();
		this.textScroll = new JScrollPane();
		this.textArea = new JTextArea();
		this.tableScroll = new JScrollPane();
		this.table = new JTable();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.closeButton.setText(MessageManager.getMessage(strings[7]));
		this.closeButton.setMaximumSize(new Dimension(75, 23));
		this.closeButton.setMinimumSize(new Dimension(75, 23));
		this.closeButton.setPreferredSize(new Dimension(75, 23));
		this.closeButton
				.addActionListener(new OwnerActionListener(
						this));
		GroupLayout layout = new GroupLayout(this.buttonPanel);
		this.buttonPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap(315, Short.MAX_VALUE).add(
						this.closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
						this.closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		this.textArea.setColumns(20);
		this.textArea.setEditable(false);
		this.textArea.setFont(new Font(strings[6], Font.PLAIN, 10));
		this.textArea.setLineWrap(true);
		this.textArea.setRows(5);
		this.textArea.setWrapStyleWord(true);
		this.textScroll.setViewportView(this.textArea);
		this.table
				.setModel(new SlotTableModel(this,
						new Object[][] { { null, null }, { null, null },
								{ null, null }, { null, null } },
						new String[] {
								MessageManager.getMessage(strings[4]),
								MessageManager.getMessage(strings[3]) }));
		this.table
				.addMouseListener(new TableClickListener(
						this));
		this.tableScroll.setViewportView(this.table);
		GroupLayout layout1 = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout1);
		layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.LEADING).add(
				this.buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
				layout1
						.createSequentialGroup()
						.addContainerGap()
						.add(this.tableScroll, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap())
				.add(
						layout1.createSequentialGroup().addContainerGap().add(
								this.textScroll, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
								.addContainerGap()));

		layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout1.createSequentialGroup().addContainerGap().add(
						this.tableScroll, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
						this.textScroll, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED)
						.add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		pack();
	}

	void closeDialog(ActionEvent evt) {
		dispose();
	}

	void showSelectedValue(MouseEvent evt) {
		int n = this.table.getSelectedRow();
		if (n >= 0) {
			String value = this.wrappers[n].getExtraValue();
			if (value.indexOf("\n") < 0) {
				this.textArea.setLineWrap(true);
				this.textArea.setWrapStyleWord(true);
			} else {
				this.textArea.setLineWrap(false);
				this.textArea.setWrapStyleWord(false);
			}
			this.textArea.setText(value);
		} else {
			this.textArea.setText(null);
		}
	}

	// Entry points used by the listener classes.
	public static void handleClose(AttributesDialog dialog, ActionEvent evt) {
		dialog.closeDialog(evt);
	}

	static void handleTableClick(AttributesDialog dialog, MouseEvent evt) {
		dialog.showSelectedValue(evt);
	}

    // Decodes the packed string table.
    private static final String[] strings;
    static
    {
        String[] decoded = new String[8];
        int decodedIndex = 0;
        String decodedPattern = "";
        int decodedPatternLen = decodedPattern.length();
        char segmentLen = '\u0005';
        int index = -1;
        int seed = 45;
        boolean lastPattern = false;
        while (true)
        {
          index++;
          char[] chars = decodedPattern.substring(index, index + segmentLen).toCharArray();
          int pos = 0;
          do
          {
            int key;
            switch (pos % 7)
            {
              case 0:
                key = 94;
                break;
              case 1:
                key = 4;
                break;
              case 2:
                key = 81;
                break;
              case 3:
                key = 27;
                break;
              case 4:
                key = 64;
                break;
              case 5:
                key = 51;
                break;
              default:
                key = 49;
                break;
            }
            chars[pos] = (char)(chars[pos] ^ (seed ^ key));
            pos++;
          }
          while (pos < chars.length);
          decoded[decodedIndex++] = new String(chars).intern();
          index += segmentLen;
          if (index < decodedPatternLen)
          {
            segmentLen = decodedPattern.charAt(index);
            continue;
          }
          if (lastPattern)
            break;
          decodedPattern = "";
          decodedPatternLen = decodedPattern.length();
          segmentLen = '\u0007';
          index = -1;
          seed = 41;
          lastPattern = true;
        }
        strings = decoded;
    }
}
