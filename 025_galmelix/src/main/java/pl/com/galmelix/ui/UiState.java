package pl.com.galmelix.ui;

/** The switch HighlightCellRenderer reads; 0 keeps it on its ordinary path (colours rows, checks the value). */
class UiState {

    /**
     * Constant 0; package-private, so only classes in pl.com.galmelix.ui can read it.
     */
    static int getMode() {
        return 0;
    }
}
