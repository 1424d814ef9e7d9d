package pl.com.galmelix.model;

import java.util.List;

/**
 * Obiekt przechowujący listę wartości tekstowych oraz powiązane z nią szczegóły.
 * @see FourValues
 */
public class SignatureData {

    private List<String> names;
    private FourValues details;
	

    /**
     * Zwraca listę wartości
     */
    public List<String> getNames() {

        return names;

    }

    /**
     * Ustawia listę wartości
     */
    public void setNames(List<String> names) {

        this.names = names;

    }

    /**
     * Zwraca szczegóły w postaci czterech wartości
     */
	public FourValues getDetails() {

    	return details;
    	
    }
	
	/**
     * Ustawia szczegóły w postaci czterech wartości
     */
	public void setDetails(FourValues details) {

		this.details = details;

	}
	
}
