/*
 * Shows a list of TableEntry rows in a scrolling table that allows one selected row at a time,
 * with each cell drawn by EntryCellRenderer. The placeholder DefaultTableModel from initComponents
 * is replaced in the constructor by an EntryTableModel, and updateEntries clears and refills that
 * same model. Column headers come from a static name table built once at class load. The static
 * sharedStrings array is read by the renderer to choose which columns to fill; SignatureViewPanel
 * can set it, and when it is non-null this constructor sets StateFlags.
 */
package pl.com.galmelix.digitalsignature.ui;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.library.model.TableEntry;
import pl.com.galmelix.digitalsignature.ui.dialogs.StateFlags;

public class EntryTablePanel extends JPanel {
    /**
     * The model is created once and kept, so updateEntries refills this instance rather than
     * building a new one.
     */
    private EntryTableModel model = new EntryTableModel(this);
    private JScrollPane tableScroll;
    private JTable table;
    /**
     * Static, so one value is seen by every panel and by every renderer; null selects the
     * renderer's three-column layout.
     */
    private static String[] sharedStrings = null;

    public EntryTablePanel(BaseDialog parent) {
        initComponents();

        // JTable picks the renderer by the column class, so only columns whose model reports
        // TableEntry.class use EntryCellRenderer.
        table.setDefaultRenderer(TableEntry.class, new EntryCellRenderer(this));
        table.setModel(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Columns 0 to 2 must exist once the EntryTableModel is set; their headers take
        // columnNames entries 3, 2 and 1, in that order.
        TableColumnModel columns = table.getColumnModel();
        columns.getColumn(0).setPreferredWidth(200);
        columns.getColumn(0).setHeaderValue(columnNames[3]);

        String strings[] = EntryTablePanel.getSharedStrings();

        columns.getColumn(1).setPreferredWidth(220);
        columns.getColumn(1).setHeaderValue(columnNames[2]);

        columns.getColumn(2).setPreferredWidth(220);
        columns.getColumn(2).setHeaderValue(columnNames[1]);

        // Coupling with SignatureViewPanel: a non-null shared array leads this constructor to
        // store a two-element int array in StateFlags.
        if (strings != null) {
            StateFlags.setFlags(new int[2]);
        }
    }

    /**
     * Builds a four-by-four placeholder model headed by column names 6, 0, 4 and 5, then lays out
     * the scroll pane: 375 pixels preferred width with a 15-pixel right gap, 275 pixels preferred
     * height with a 14-pixel top gap, free to grow in both directions.
     */
    private void initComponents() {
        this.tableScroll = new JScrollPane();
        this.table = new JTable();

        this.table.setModel(
                new DefaultTableModel(
                        new Object[][]
                                {{null, null, null, null},
                                        {null, null, null, null},
                                        {null, null, null, null},
                                        {null, null, null, null}},
                        new String[]{columnNames[6], columnNames[0], columnNames[4], columnNames[5]}));
        this.tableScroll.setViewportView(table);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(this.tableScroll, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
                        .addGap(15, 15, 15)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addComponent(this.tableScroll, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                        .addContainerGap()));
    }

    /**
     * The model is cleared before adding, so the table shows only the given list and never rows
     * from an earlier call.
     */
    public void updateEntries(ArrayList<TableEntry> entries) {
        model.clear();
        model.addEntries(entries);
        table.setModel(model);
        table.repaint();
    }

    /**
     * Stores the array reference itself, so later writes into that array are seen by the renderer.
     */
    public static void setSharedStrings(String[] tokens) {
        sharedStrings = tokens;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }

    /**
     * Static initialisation runs in declaration order: sharedStrings is set to null, then this
     * builder runs, so the names are ready before any constructor reads them.
     */
    private final static String[] columnNames = buildColumnNames();

    // Decodes the XOR-encoded string table, chunk by chunk.
    private static String[] buildColumnNames() {
        // Holds exactly seven names; the two encoded segments together must yield no more than
        // seven chunks, or the index overflows the array.
        String[] results = new String[7];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // Class loading therefore leaves the shared array null, which keeps the renderer in
        // three-column mode until another class sets it.
        EntryTablePanel.setSharedStrings(null);
        int partLength = 7;
        int position = -1;
        int key = 112;
        boolean lastPart = false;
        // Walks a segment chunk by chunk. The first chunk starts at position 0 with length 7, and
        // each following chunk's length is the char just after the previous chunk. Example: the
        // first chunk covers positions 0 to 6, so position becomes 7, the char at 7 gives the next
        // length n, and the next pass moves to 8 and reads positions 8 to 7+n.
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                // The effective key is key XOR mask, with the mask chosen by index mod 7, so the
                // pattern repeats every seven chars and starts over at each chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            results[count++] = new String(chars).intern();
            position += partLength;
            // More data remains, so the char at this position gives the next chunk's length; the
            // increment at the top of the loop then steps over it.
            if (position < length) {
                partLength = encoded.charAt(position);
                continue;
            }
            // The loop returns only after the second segment is used up.
            if (lastPart) {
                return results;
            }
            // Switches to the second segment with its own key and a first chunk length of 7, and
            // marks it as the last one.
            encoded = "";
            length = encoded.length();
            partLength = 7;
            position = -1;
            key = 30;
            lastPart = true;
        }
    }

}
