package pl.com.galmelix.model;

/**
 * Klasa przechowująca siedem pojedynczych wartości: {@link #firstValue}, {@link #secondValue}, {@link #thirdValue},
 * {@link #fourthValue}, {@link #fifthValue}, {@link #sixthValue}, a także {@link #seventhValue}.
 * @see FourValues
 * @see FiveValues
 */
public class SevenValues {

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;
	private String fifthValue;
	private String sixthValue;
	private String seventhValue;

	/**
	 * Zwraca zawartość pola {@link #firstValue}
	 */
	public String getFirstValue() {

    	return firstValue;
    	
    }
	/**
	 * Ustawia zawartość pola {@link #firstValue}
	 * @param firstValue Nowa wartość ustawiana w polu
	 */
    public void setFirstValue(String firstValue) {
    	
    	this.firstValue = firstValue;

    }
    
	/**
	 * Zwraca zawartość pola {@link #secondValue}
	 */
    public String getSecondValue() {

    	return secondValue;
    	
    }
	/**
	 * Ustawia zawartość pola {@link #secondValue}
	 * @param secondValue Nowa wartość ustawiana w polu
	 */
    public void setSecondValue(String secondValue) {
    	
    	this.secondValue = secondValue;

    }
    
	/**
	 * Zwraca zawartość pola {@link #thirdValue}
	 */
    public String getThirdValue() {

    	return thirdValue;
    	
    }
	/**
	 * Ustawia zawartość pola {@link #thirdValue}
	 * @param thirdValue Nowa wartość ustawiana w polu
	 */
    public void setThirdValue(String thirdValue) {
    	
    	this.thirdValue = thirdValue;

    }
    
	/**
	 * Zwraca zawartość pola {@link #fourthValue}
	 */
    public String getFourthValue() {

    	return fourthValue;
    	
    }
	/**
	 * Ustawia zawartość pola {@link #fourthValue}
	 * @param fourthValue Nowa wartość ustawiana w polu
	 */
    public void setFourthValue(String fourthValue) {
    	
    	this.fourthValue = fourthValue;

    }
    
	/**
	 * Zwraca zawartość pola {@link #fifthValue}
	 */
    public String getFifthValue() {

    	return fifthValue;
    	
    }
	/**
	 * Ustawia zawartość pola {@link #fifthValue}
	 * @param fifthValue Nowa wartość ustawiana w polu
	 */
    public void setFifthValue(String fifthValue) {
    	
    	this.fifthValue = fifthValue;

    }
    
	/**
	 * Zwraca zawartość pola {@link #sixthValue}
	 */
    public String getSixthValue() {

    	return sixthValue;
    	
    }
	/**
	 * Ustawia zawartość pola {@link #sixthValue}
	 * @param sixthValue Nowa wartość ustawiana w polu
	 */
    public void setSixthValue(String sixthValue) {
    	
    	this.sixthValue = sixthValue;

    }
    
	/**
	 * Zwraca zawartość pola {@link #seventhValue}
	 */
    public String getSeventhValue() {

    	return seventhValue;
    	
    }
	/**
	 * Ustawia zawartość pola {@link #seventhValue}
	 * @param seventhValue Nowa wartość ustawiana w polu
	 */
    public void setSeventhValue(String seventhValue) {
    	
    	this.seventhValue = seventhValue;

    }
	
}
