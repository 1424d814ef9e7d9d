package pl.com.galmelix.format.report;

/**
 * Writes a plain-text report: tables of rows, each row one line with its cells separated by tabs.
 */
public class ReportWriter {

    private final StringBuilder text = new StringBuilder();

    private TableSpec table;

    private int cell;

    public void beginTable(TableSpec spec) {
        table = spec;
    }

    /**
     * Call this before each row's first cell, or that cell gets a leading tab.
     */
    public void beginRow() {
        cell = 0;
    }

    public void addCell(String value) {
        if (cell > 0) {
            text.append('\t');
        }
        String shown = value == null ? "" : value;
        // Only the first cell of a row inside a table is padded with spaces to the table's width;
        // longer text is kept whole.
        if (cell == 0 && table != null) {
            while (shown.length() < table.getFirstColumnWidth()) {
                shown += ' ';
            }
        }
        text.append(shown);
        cell++;
    }

    public void endRow() {
        text.append('\n');
    }

    public void endTable() {
        // Clearing the spec keeps rows after the table unpadded; the extra line end leaves a blank
        // line.
        table = null;
        text.append('\n');
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
