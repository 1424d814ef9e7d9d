/*
 * Renders each TableEntry cell of the entry table as left-aligned text with four pixels of
 * horizontal padding, in the table's own colours. When EntryTablePanel's shared strings array is
 * null, columns 0, 1 and 2 show the entry's first, second and third value; when it is non-null,
 * only column 1 is given text, and that text is the third value.
 */
package pl.com.galmelix.digitalsignature.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import pl.com.galmelix.crypto.common.utils.DisplayFormat;
import pl.com.galmelix.crypto.library.model.TableEntry;

class EntryCellRenderer extends DefaultTableCellRenderer {
        /**
         * One padding border is shared by every cell this renderer paints.
         */
        private Border emptyBorder = BorderFactory.createEmptyBorder(0, 4, 0, 4);
        final EntryTablePanel owner;

        public EntryCellRenderer(EntryTablePanel owner) {
            super();
            this.owner = owner;
            // Opaque, so the background set for each cell is actually painted.
            setOpaque(true);

        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object aValue, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // The cast relies on EntryTablePanel registering this renderer for TableEntry.class,
            // so JTable only calls it for columns whose model reports that class.
            TableEntry entry = (TableEntry) aValue;
            String strings[] = EntryTablePanel.getSharedStrings();
            // Border and colours are reset on every call because the same component is reused to
            // paint every cell.
            setBorder(emptyBorder);
            setForeground(table.getForeground());
            setBackground(table.getBackground());

            // A null shared array selects the three-column layout.
            if (strings == null) {
                if (column == 0) {

                    setText(DisplayFormat.toText(entry.getFirstValue()));

                    setHorizontalAlignment(SwingConstants.LEFT);
                    return this;

                }
                if (column == 1) {
                    setText(DisplayFormat.toText(entry.getSecondValue()));
                    setHorizontalAlignment(SwingConstants.LEFT);
                    return this;
                }
                if (column == 2) {
                    setText(DisplayFormat.toText(entry.getThirdValue()));
                }
            } else if (column == 1) {
                setText(DisplayFormat.toText(entry.getThirdValue()));
            }

            setHorizontalAlignment(SwingConstants.LEFT);


            return this;
        }

    }
