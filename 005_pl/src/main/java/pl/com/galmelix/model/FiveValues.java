package pl.com.galmelix.model;

/**
 * Klasa przechowująca pięć pojedynczych wartości: {@link #firstValue}, {@link #secondValue}, {@link #thirdValue}, 
 * {@link #fourthValue} oraz {@link #fifthValue}.
 * @see FourValues
 */
public class FiveValues {

	private String firstValue = "";
	private String secondValue = "";
	private String thirdValue = "";
	private String fourthValue = "";
	private String fifthValue = "";
	
	/**
	 * Tworzy obiekt z podanymi wartościami; wartości null są pomijane.
     * @param firstValue Wartość wysyłana do pola {@link #firstValue}
     * @param secondValue Wartość wysyłana do pola {@link #secondValue}
     * @param thirdValue Wartość wysyłana do pola {@link #thirdValue}
     * @param fourthValue Wartość wysyłana do pola {@link #fourthValue}
     * @param fifthValue Wartość wysyłana do pola {@link #fifthValue}
	 */
	public FiveValues(String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue) {

		this.setFirstValue(firstValue);
		this.setSecondValue(secondValue);
		this.setThirdValue(thirdValue);
		this.setFourthValue(fourthValue);
		this.setFifthValue(fifthValue);

	}
	
	public FiveValues() {

	}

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
		
		if (firstValue != null)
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
		
		if (secondValue != null)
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
		
		if (thirdValue != null)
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
		
		if (fourthValue != null)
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
		
		if (fifthValue != null)
			this.fifthValue = fifthValue;
		
	}
	
}
