/*
 * Shows InfoEntry rows in a three-column table that allows only one selected row, with header
 * captions taken from a string table built in a static initializer. The constructor replaces the
 * placeholder model made by initComponents with a SignatureTableModel and registers
 * InfoCellRenderer for InfoEntry cells. setRows then refills that model. A static settings array,
 * set to null when the class loads, is read by the renderer and by SignaturePanel, and whether it
 * is null changes what they show.
 */
package pl.com.galmelix.digitalsignature.ui;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.crypto.library.gui.AbstractCertificateDialog;
import pl.com.galmelix.crypto.library.info.InfoEntry;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

public class InfoTablePanel
extends JPanel {
    private SignatureTableModel tableModel;
    private JTable table;
    private JScrollPane tableScrollPane;
    /**
     * Static, so one value is seen by every panel, every InfoCellRenderer and SignaturePanel.
     */
    private static String[] settings;

    public InfoTablePanel(AbstractCertificateDialog owner) {
        this.tableModel = new SignatureTableModel(this);
        this.initComponents();
        String[] settingsCopy = InfoTablePanel.getSettings();
        this.table.setDefaultRenderer(InfoEntry.class, new InfoCellRenderer(this));
        this.table.setModel(this.tableModel);
        // 4 is JTable.AUTO_RESIZE_ALL_COLUMNS and 0 is ListSelectionModel.SINGLE_SELECTION.
        this.table.setAutoResizeMode(4);
        this.table.setSelectionMode(0);
        // Taken after setModel, so it holds the columns of the SignatureTableModel; columns 0 to 2
        // must exist there or getColumn throws.
        TableColumnModel columnModel = this.table.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(200);
        TableColumn firstColumn = columnModel.getColumn(0);
        firstColumn.setHeaderValue(texts[3]);
        columnModel.getColumn(1).setPreferredWidth(220);
        columnModel.getColumn(1).setHeaderValue(texts[0]);
        columnModel.getColumn(2).setPreferredWidth(220);
        columnModel.getColumn(2).setHeaderValue(texts[4]);
        if (settingsCopy != null) {
            BaseDialog.setSharedStrings(new String[1]);
        }
    }

    private void initComponents() {
        this.tableScrollPane = new JScrollPane();
        this.table = new JTable();
        // Placeholder four-by-four model of null cells; the constructor replaces it right after
        // this method returns.
        this.table.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}}, new String[]{texts[2], texts[6], texts[5], texts[1]}));
        this.tableScrollPane.setViewportView(this.table);
        GroupLayout thisLayout = new GroupLayout(this);
        this.setLayout(thisLayout);
        // -1 and 32767 are GroupLayout.DEFAULT_SIZE and Short.MAX_VALUE, so the scroll pane
        // prefers 375 pixels and can grow without limit.
        thisLayout.setHorizontalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(thisLayout.createSequentialGroup().addContainerGap().addComponent(this.tableScrollPane, -1, 375, 32767).addGap(15, 15, 15)));
        thisLayout.setVerticalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, thisLayout.createSequentialGroup().addGap(14, 14, 14).addComponent(this.tableScrollPane, -1, 275, 32767).addContainerGap()));
    }

    public void setRows(ArrayList<InfoEntry> senders) {
        // Clearing first makes the table show exactly the given list rather than old rows followed
        // by new ones.
        this.tableModel.clear();
        this.tableModel.addRows(senders);
        this.table.setModel(this.tableModel);
        this.table.repaint();
    }

    public static void setSettings(String[] settings) {
        InfoTablePanel.settings = settings;
    }

    public static String[] getSettings() {
        return settings;
    }

    private static final String[] texts;

    static {
        // Every class load starts with null settings, the mode in which the renderer fills all
        // three columns.
        setSettings(null);
        String[] strings = new String[7];
        // The first call fills slots from 0 and returns the next free index, so the second call
        // appends after it. Together they fill the seven slots that the header code reads as
        // indices 0 to 6.
        int count = unpack("", 15, 52, strings, 0);
        unpack("", 7, 102, strings, count);
        texts = strings;
    }

    // Splits a packed table (first entry length given, later entries prefixed by their length) and decodes each entry.
    private static int unpack(String packed, int firstLength, int seed, String[] target, int count) {
        // position starts at -1 so the first increment lands on index 0. Each later increment
        // steps over the length char read at the end of the previous pass.
        int entryLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[count++] = decode(packed.substring(position, position + entryLength), seed);
            position += entryLength;
            if (position >= packed.length()) {
                return count;
            }
            entryLength = packed.charAt(position);
        }
    }

    private static String decode(String value, int seed) {
        // Each char is XORed with seed XOR a mask chosen by its index modulo 7, so the masks
        // repeat every seven chars. Applying the same seed a second time restores the input. The
        // result is interned.
        char[] chars = value.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
