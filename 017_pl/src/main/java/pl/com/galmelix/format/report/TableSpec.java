package pl.com.galmelix.format.report;

/**
 * How a table of a report is set out: the width its first column is padded to (0: not padded).
 */
public class TableSpec {

    private final int firstColumnWidth;

    /**
     * A width of 0 or less leaves the first column unpadded.
     */
    public TableSpec(int firstColumnWidth) {
        this.firstColumnWidth = firstColumnWidth;
    }

    public int getFirstColumnWidth() {
        return firstColumnWidth;
    }
}
