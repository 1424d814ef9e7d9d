package pl.eldalio.sod.prezentacja.klient.gruby.wyjatki;

/**
 * wyjatek, ktory transportuje komunikat o braku mozliwosci zapisu
 */
public class EBrakMozliwosciZapisu extends RuntimeException {
    
    /**
     * czy blad wyswietlac w formie dialogu czy nie?
     */
    private boolean dialog = true;

    /**
     * Leaves dialog at its default of true, so the message is marked for display in a dialog.
     */
    public EBrakMozliwosciZapisu(String aKomunikat) {
        super(aKomunikat);
    }
    
    public EBrakMozliwosciZapisu(String aKomunikat, boolean aDialog) {
        super(aKomunikat);
        // Pass false to mark that the message should not be shown as a dialog.
        dialog = aDialog;
    }

    public boolean czyDialog() {
        return dialog;
    }
}
