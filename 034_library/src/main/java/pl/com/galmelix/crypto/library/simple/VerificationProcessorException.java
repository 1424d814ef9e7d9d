package pl.com.galmelix.crypto.library.simple;

/**
 * Wyjątek używany w przypadku błędów procedury weryfikacji podpisu kryptograficznego.
 */

public class VerificationProcessorException extends Exception {
    private static final long serialVersionUID = -2869533447060650341L;

    private String errorMessage = "";
    private int    errorCode;
    private String errorDescription = "";

    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze weryfikacji
     * 
     * @param msg  Wiadomość wraz z frazą opisującą prawodpodobny błąd
     * @param code Kod błęu wygenerservany podczas operacji na procedurze weryfikacji
     * @param desc Opis błędu wygenerservanego podczas operacji na procedurze weryfikacji
     */
    VerificationProcessorException(String msg, int code, String desc) {
    	errorMessage = msg;
    	errorCode = code;
    	errorDescription = desc;
    }

    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze weryfikacji
     * 
     * @param msg  Wiadomość wraz z frazą opisującą prawodpodobny błąd
     * @param code Kod błęu wygenerservany podczas operacji na procedurze weryfikacji
     */    
    VerificationProcessorException(String msg, int code) {
    	errorMessage = msg;
    	errorCode = code;
    }
    
    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze weryfikacji
     */
    VerificationProcessorException() {}

    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze weryfikacji
     * 
     * @param ex Wyjątek nadrzędny dla wyjątku VerificationProcessorException
     */	
	VerificationProcessorException(Exception ex) {
	    errorMessage = ex.getMessage();
	}

    /**
     * Pobierz wiadomość błędu
     * 
     * @return Error message wygenerowany podczas procedury weryfikacji poprawności podpisu
     * 
     * @see Exception#getMessage
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }

    /**
     * Pobierz kod błędu
     * 
     * @return Error code wygenerowany podczas procedury weryfikacji poprawności podpisu
     */
    public int getCode() {
        return errorCode;
    }
    
    /**
     * Pobierz dodatkowy opis błędu
     * 
     * @return Error description wygenerowany podczas procedury weryfikacji poprawności podpisu
     */
    public String getDescription() {
        return errorDescription;
    }
}
