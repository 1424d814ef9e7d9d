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
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.CertificateField;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.gui.CertificateDialogActionListener;
import pl.com.galmelix.digitalsignature.gui.CertificateDialogAltMouseHandler;
import pl.com.galmelix.digitalsignature.gui.CertificateDialogMouseHandler;
import pl.com.galmelix.digitalsignature.gui.CertificateDialogTableModel;
import pl.com.galmelix.digitalsignature.util.CertificateInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.ParameterValidator;

public class CertificateDialog extends BaseDialog {

	private static final long serialVersionUID = -8402246960184784745L;

	private CertificateField[] entries = null;
	private DefaultTableModel tableModel = null;

	private JButton closeButton;
    private JPanel buttonPanel;
    private JLabel iconLabel;
    private JButton exportButton;
    private JLabel headerLabel;
    private JPanel generalPanel;
    private JPanel detailsPanel;
    private JPanel emptyPanel;
    private JScrollPane tableScroll;
    private JScrollPane textScroll;
    private JSeparator separator;
    private JTabbedPane tabbedPane;
    private JTable table;
    private JLabel summaryLabel;
    private JTextArea textArea;

	public CertificateDialog(JDialog parent, boolean modal,
			CertificateInfo details) {
		super(parent, modal);
		
		ParameterValidator.assertNotNull(strings[4], details);

		initComponents();
		bindEscapeKey();
		centerOn(parent);
		getRootPane().setDefaultButton(this.closeButton);
		this.summaryLabel.setText(CertificateDisplay.buildCertificateFullInfo(details));
		this.iconLabel.setIcon(CertificateDisplay.getCertificateIcon(details.getCertificateType()));
		this.iconLabel.setToolTipText(CertificateDisplay.getCertificateTypeName(details.getCertificateType()));
		
		this.tableModel = new DefaultTableModel(
				new String[] {
						MessageManager.getMessage(strings[14]),
						MessageManager.getMessage(strings[15]) }, 0);
		this.entries = CertificateField.parseCertificate(details.getCert());
		for (int i = 0; i < this.entries.length; i++) {
			CertificateField entry = this.entries[i];
			String[] rowData = new String[] { entry.getLabel(), entry.getText() };
			this.tableModel.addRow(rowData);
		}
		this.table.setModel(this.tableModel);
		this.textArea.setFont(new Font(strings[2], Font.PLAIN, 12));
		// The third tab is always removed.
		this.tabbedPane.removeTabAt(2);
	}

	private void initComponents() {
		this.tabbedPane = new JTabbedPane();
		this.generalPanel = new JPanel();
		this.summaryLabel = new JLabel();
		this.iconLabel = new JLabel();
		this.separator = new JSeparator();
		this.headerLabel = new JLabel();
		this.detailsPanel = new JPanel();
		this.tableScroll = new JScrollPane();
		this.table = new JTable();
		this.textScroll = new JScrollPane();
		this.textArea = new JTextArea();
		this.exportButton = new JButton();
		this.emptyPanel = new JPanel();
		this.buttonPanel = new JPanel();
		this.closeButton = new JButton();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(MessageManager.getMessage(strings[13]));
		this.summaryLabel.setText(MessageManager.getMessage(strings[6]));
		this.summaryLabel.setVerticalAlignment(SwingConstants.TOP);
		this.iconLabel
				.addMouseListener(new CertificateDialogMouseHandler(
						this));
		this.headerLabel.setFont(new Font(strings[9],
				Font.BOLD, 11));
		this.headerLabel.setText(MessageManager.getMessage(strings[1]));
		GroupLayout layout = new GroupLayout(this.generalPanel);
		this.generalPanel.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
						GroupLayout.TRAILING,
						layout
								.createSequentialGroup()
								.addContainerGap()
								.add(
										layout
												.createParallelGroup(GroupLayout.TRAILING)
												.add(
														GroupLayout.LEADING,
														this.summaryLabel, GroupLayout.DEFAULT_SIZE,
														355, Short.MAX_VALUE)
												.add(
														GroupLayout.LEADING,
														layout
																.createSequentialGroup()
																.add(
																		this.iconLabel)
																.addPreferredGap(
																		LayoutStyle.RELATED,
																		50,
																		Short.MAX_VALUE)
																.add(
																		this.headerLabel,
																		GroupLayout.PREFERRED_SIZE, 305,
																		GroupLayout.PREFERRED_SIZE))
												.add(
														GroupLayout.LEADING,
														this.separator, GroupLayout.DEFAULT_SIZE,
														355, Short.MAX_VALUE))
								.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(this.headerLabel, GroupLayout.DEFAULT_SIZE,
								32, Short.MAX_VALUE).add(this.iconLabel)).addPreferredGap(LayoutStyle.RELATED).add(
						this.separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
						this.summaryLabel, GroupLayout.PREFERRED_SIZE, 294, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		this.tabbedPane.addTab(MessageManager.getMessage(strings[5]),
				this.generalPanel);
		this.table
				.setModel(new CertificateDialogTableModel(this,
						new Object[][] { { null, null }, { null, null },
								{ null, null }, { null, null } },
						new String[] {
								MessageManager.getMessage(strings[11]),
								MessageManager.getMessage(strings[10]) }));
		this.table
				.addMouseListener(new CertificateDialogAltMouseHandler(
						this));
		this.tableScroll.setViewportView(this.table);
		this.textArea.setColumns(20);
		this.textArea.setEditable(false);
		this.textArea.setFont(new Font(strings[8], Font.PLAIN,
				10));
		this.textArea.setLineWrap(true);
		this.textArea.setRows(5);
		this.textArea.setWrapStyleWord(true);
		this.textScroll.setViewportView(this.textArea);
		this.exportButton.setText(MessageManager.getMessage(strings[3]));
		this.exportButton.setEnabled(false);
		this.exportButton.setMaximumSize(new Dimension(120, 23));
		this.exportButton.setMinimumSize(new Dimension(120, 23));
		this.exportButton.setPreferredSize(new Dimension(120, 23));
		GroupLayout layout1 = new GroupLayout(this.detailsPanel);
		this.detailsPanel.setLayout(layout1);
		layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout1.createSequentialGroup().addContainerGap().add(
						layout1.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.textScroll,
								GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).add(this.tableScroll, GroupLayout.DEFAULT_SIZE, 355,
								Short.MAX_VALUE).add(this.exportButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout1.createSequentialGroup().addContainerGap().add(
						this.tableScroll, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
						this.textScroll, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(
						this.exportButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		this.tabbedPane.addTab(MessageManager.getMessage(strings[7]),
				this.detailsPanel);
		GroupLayout layout2 = new GroupLayout(this.emptyPanel);
		this.emptyPanel.setLayout(layout2);
		layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.LEADING).add(0, 375,
				Short.MAX_VALUE));

		layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.LEADING).add(0, 370,
				Short.MAX_VALUE));

		this.tabbedPane.addTab(MessageManager.getMessage(strings[12]),
				this.emptyPanel);
		this.closeButton.setText(MessageManager.getMessage(strings[0]));
		this.closeButton.setPreferredSize(new Dimension(75, 23));
		this.closeButton
				.addActionListener(new CertificateDialogActionListener(
						this));
		GroupLayout layout3 = new GroupLayout(this.buttonPanel);
		this.buttonPanel.setLayout(layout3);
		layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout3.createSequentialGroup().addContainerGap(315, Short.MAX_VALUE).add(
						this.closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout3.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
						this.closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		GroupLayout layout4 = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout4);
		layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.LEADING).add(
				this.buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
				layout4.createSequentialGroup().add(10, 10, 10).add(
						this.tabbedPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).add(10, 10, 10)));

		layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout4.createSequentialGroup().addContainerGap().add(
						this.tabbedPane, GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(
						this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		pack();
	}

	private void showSelectedEntry(MouseEvent evt) {
		int n = this.table.getSelectedRow();
		if (n >= 0) {
			String value = this.entries[n].getRawValue();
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

	private void onIconClicked(MouseEvent evt) {
	}


	private void closeDialog(ActionEvent evt) {
		dispose();
	}

	// Entry points used by the listener classes.
	public static void handleIconClick(CertificateDialog dialog, MouseEvent evt) {
		dialog.onIconClicked(evt);
	}

	public static void handleTableClick(CertificateDialog dialog, MouseEvent evt) {
		dialog.showSelectedEntry(evt);
	}

	public static void handleClose(CertificateDialog dialog, ActionEvent evt) {
		dialog.closeDialog(evt);
	}
    
    // Decodes the packed string table.
    private static final String[] strings;
    static
    {
        String[] decoded = new String[16];
        int decodedIndex = 0;
        String decodedPattern = "";
        int decodedPatternLen = decodedPattern.length();
        char segmentLen = '\u0002';
        int index = -1;
        int seed = 43;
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
                key = 98;
                break;
              case 1:
                key = 28;
                break;
              case 2:
                key = 28;
                break;
              case 3:
                key = 47;
                break;
              case 4:
                key = 57;
                break;
              case 5:
                key = 26;
                break;
              default:
                key = 31;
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
          segmentLen = '\u0005';
          index = -1;
          seed = 115;
          lastPattern = true;
        }
        strings = decoded;
    }
}
