package pl.com.galmelix.digitalsignature.gui;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.crypto.library.container.UriConfig;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;

public class SignatureTablePanel extends JPanel {
    private JTable table;
    private JScrollPane tableScrollPane;

    private Content tableModel = new Content(this);

    private static String texts[];

    /**
     * Creates new form SignatureTablePanel
     */
    public SignatureTablePanel(pl.com.galmelix.crypto.library.gui.BaseDialog kcd) {
        initComponents();
        
        table.setDefaultRenderer(UriConfig.class, new ValueCellRenderer(this));
        
        table.setModel(tableModel);

        String texts[] = SignatureTablePanel.getTexts();

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        TableColumnModel columnModel = table.getColumnModel();

        columnModel.getColumn(0).setPreferredWidth(200);
        columnModel.getColumn(0).setHeaderValue(headers[3]);

        columnModel.getColumn(1).setPreferredWidth(220);
        columnModel.getColumn(1).setHeaderValue(headers[1]);

        columnModel.getColumn(2).setPreferredWidth(220);
        columnModel.getColumn(2).setHeaderValue(headers[0]);
        
        if (texts != null)
        	BaseDialog.setInstances(new BaseDialog[2]);
    }

    private void initComponents()
    {
        tableScrollPane = new JScrollPane();
        table = new JTable();

        table.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                headers[6], headers[4], headers[2], headers[5]
            }
        ));
        
        tableScrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(this);

        setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
                .addGap(15, 15, 15))
        	);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                .addContainerGap()
	        )	
		);
    }

    public void setItems(ArrayList<UriConfig> files) {
        tableModel.clear();
        tableModel.addItems(files);
        table.setModel(tableModel);
        table.repaint();
    }

    private static final String[] headers;

    // decodes the header strings: each part is xored with its key and a position-dependent mask
    static {
        String[] values = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\b';
        setTexts(null);
        int position = -1;
        int key = 65;
        boolean secondPass = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 115;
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
            partLength = '\u0007';
            position = -1;
            key = 16;
            secondPass = true;
        }
        headers = values;
    }

	public static String[] getTexts() {
		return texts;
	}

	public static void setTexts(String texts[]) {
		SignatureTablePanel.texts = texts;
	}
}
