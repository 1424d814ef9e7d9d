package pl.com.galmelix.crypto.library.simple;

/**
 * Wyjątek używany w przypadku błędów procedury podpisu kryptograficznego.
 */

public class SignatureProcessorException extends Exception {
    private static final long serialVersionUID = -2869533447060650341L;

    private String errorMessage = "";
    private int    errorCode;
    private String errorDescription = "";

    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze podpisu
     * 
     * @param msg  wiadomość wraz z frazą opisującą prawodpodobny błąd
     * @param code kod błęu wygenerservany podczas operacji na procedurze podpisu
     * @param desc opis błędu wygenerservanego podczas operacji na procedurze podpisu
     */
    SignatureProcessorException(String msg, int code, String desc) {
    	errorMessage = msg;
    	errorCode = code;
    	errorDescription = desc;
    }

    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze podpisu
     * 
     * @param msg  wiadomość wraz z frazą opisującą prawodpodobny błąd
     * @param code kod błęu wygenerservany podczas operacji na procedurze podpisu
     */    
    SignatureProcessorException(String msg, int code) {
    	errorMessage = msg;
    	errorCode = code;
    }
    
    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze podpisu
     */
    SignatureProcessorException() {}

    /**
     * Konstruktor Exceptiona obsługującego operacje na procedurze podpisu
     * 
     * @param ex wyjątek nadrzędny dla wyjątku SignatureProcessorException
     */	
	SignatureProcessorException(Exception ex) {
	    errorMessage = ex.getMessage();
	}

    /**
     * Pobierz wiadomość błędu
     * 
     * @return error message wygenerowany podczas procedury wytworzenia podpisu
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
     * @return error code wygenerowany podczas procedury wytworzenia podpisu
     */
    public int getCode() {
        return errorCode;
    }
    
    /**
     * Pobierz dodatkowy opis błędu
     * 
     * @return error description wygenerowany podczas procedury wytworzenia podpisu
     */
    public String getDescription() {
        return errorDescription;
    }
}
