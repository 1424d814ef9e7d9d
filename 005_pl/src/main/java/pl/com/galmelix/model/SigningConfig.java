package pl.com.galmelix.model;

import pl.com.galmelix.xml.elements.ExtraElement;

/**
 * Klasa przechowująca pojedyncze wartości: {@link #firstValue}, {@link #secondValue}, {@link #thirdValue},
 * {@link #fourthValue}, {@link #fifthValue}, {@link #flag}, {@link #sixthValue}, {@link #seventhValue},
 * {@link #eighthValue}, {@link #extra}, {@link #ninthValue}, a także {@link #tenthValue}.
 * @see FourValues
 * @see FiveValues
 * @see SevenValues
 */
public class SigningConfig {

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;
	private String fifthValue;
	private boolean flag = false;
	private String sixthValue;
	private String seventhValue;
	private String eighthValue;
	private ExtraElement extra;
	private String ninthValue;
	private String tenthValue;

	/**
	 * Zwraca wartość pola {@link #firstValue}
	 */
	public String getFirstValue() {

		return firstValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #firstValue}
	 * @param firstValue Nowa wartość ustawiana w polu
	 */
	public void setFirstValue(String firstValue) {

		this.firstValue = firstValue;
		
	}


	/**
	 * Zwraca wartość pola {@link #secondValue}
	 */
	public String getSecondValue() {
		
		return secondValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #secondValue}
	 * @param secondValue Nowa wartość ustawiana w polu
	 */
	public void setSecondValue(String secondValue) {
		
		this.secondValue = secondValue;
		
	}


	/**
	 * Zwraca wartość pola {@link #thirdValue}
	 */
	public String getThirdValue() {
		
		return thirdValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #thirdValue}
	 * @param thirdValue Nowa wartość ustawiana w polu
	 */
	public void setThirdValue(String thirdValue) {
		
		this.thirdValue = thirdValue;
		
	}


	/**
	 * Zwraca wartość pola {@link #fourthValue}
	 */
	public String getFourthValue() {
		
		return fourthValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #fourthValue}
	 * @param fourthValue Nowa wartość ustawiana w polu
	 */
	public void setFourthValue(String fourthValue) {
		
		this.fourthValue = fourthValue;
		
	}


	/**
	 * Zwraca wartość pola {@link #fifthValue}
	 */
	public String getFifthValue() {
		
		return fifthValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #fifthValue}
	 * @param fifthValue Nowa wartość ustawiana w polu
	 */
	public void setFifthValue(String fifthValue) {
		
		this.fifthValue = fifthValue;
		
	}

	/**
	 * Zwraca wartość pola {@link #flag}
	 */
	public boolean getFlag() {
		
		return flag;
		
	}

	/**
	 * Ustawia wartość pola {@link #flag}
	 * @param flag Nowa wartość ustawiana w polu
	 */
	public void setFlag(boolean flag) {

		this.flag = flag;
		
	}

	/**
	 * Zwraca wartość pola {@link #sixthValue}
	 */
	public String getSixthValue() {

		return sixthValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #sixthValue}
	 * @param sixthValue Nowa wartość ustawiana w polu
	 */
	public void setSixthValue(String sixthValue) {
		
		this.sixthValue = sixthValue;
		
	}

	/**
	 * Zwraca wartość pola {@link #ninthValue}
	 */
	public String getNinthValue() {

		return ninthValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #ninthValue}
	 * @param ninthValue Nowa wartość ustawiana w polu
	 */
	public void setNinthValue(String ninthValue) {
		
		this.ninthValue = ninthValue;
		
	}

	/**
	 * Zwraca wartość pola {@link #tenthValue}
	 */
	public String getTenthValue() {

		return tenthValue;
		
	}

	/**
	 * Ustawia wartość pola {@link #tenthValue}
	 * @param tenthValue Nowa wartość ustawiana w polu
	 */
	public void setTenthValue(String tenthValue) {
		
		this.tenthValue = tenthValue;
		
	}

	/**
	 * Zwraca wartość pola {@link #seventhValue}
	 */
	public String getSeventhValue() {

		return seventhValue;
		
	}
	
	/**
	 * Ustawia wartość pola {@link #seventhValue}
	 * @param seventhValue Nowa wartość ustawiana w polu
	 */
	public void setSeventhValue(String seventhValue) {
		
		this.seventhValue = seventhValue;
		
	}

	/**
	 * Zwraca wartość pola {@link #eighthValue}
	 */
	public String getEighthValue() {

		return eighthValue;
		
	}
	
	/**
	 * Ustawia wartość pola {@link #eighthValue}
	 * @param eighthValue Nowa wartość ustawiana w polu
	 */
	public void setEighthValue(String eighthValue) {
		
		this.eighthValue = eighthValue;
		
	}

	/**
	 * Zwraca wartość pola {@link #extra}
	 */
	public ExtraElement getExtra() {

		return extra;
		
	}

	/**
	 * Ustawia wartość pola {@link #extra}
	 * @param param Nowa wartość ustawiana w polu
	 */
	public void setExtra(ExtraElement param) {
		
		extra = param;
		
	}
	
}
