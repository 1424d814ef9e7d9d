package pl.com.galmelix.model;

/**
 * Klasa przechowująca cztery pojedyncze wartości: {@link #firstValue}, {@link #secondValue}, {@link #thirdValue} oraz
 * {@link #fourthValue}.
 * @see FiveValues
 * @see SevenValues
 * @see SigningConfig
 */
public class FourValues {

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;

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
	
}
