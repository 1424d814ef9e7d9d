package pl.com.galmelix.util.base64;

/**
 * Klasa pomocnicza obsługująca bufor z zakodowanymi do formatu Base64 danymi.
 * 
 */
class CharWindow {
	
	private char[] buffer;
	
	private int readPos;
	private int limit;
	final Base64EncodingReader owner;
	
	/**
	 * Tworzy obiekt o podanym rozmiarze.
	 * 
	 * @param size rozmiar bufora
	 */
	public CharWindow(Base64EncodingReader owner, int size) {
		this.owner = owner;
		
		this.buffer = null;
		this.readPos = 0;
		this.limit = -1;
		
		buffer = new char[size];
	}
	
	/**
	 * Zwraca liczbę dostępnych w tym buforze danych.
	 * 
	 * @return liczba dostępnych znaków
	 */
	public int available() {
		int result = limit;
		
		if (Base64Helper.mode == 0) {
			if (result < 0) {
				return 0;
			}
			
			result = limit - readPos;
		}

		return result + 1;
	}

	/**
	 * Zwraca kolejny znak z bufora lub -1, jeśli w buforze nie ma już danych.
	 * 
	 * @return kolejny znak lub -1
	 */
	public int read() {
		int result = -1;
		int i = readPos;
		
		if (Base64Helper.mode == 0) {
			if (i <= limit) {
				result = buffer[readPos];
				readPos++;
			}
			
			i = result;
		}
		
		return i;
	}
	
	/**
	 * Ta metoda służy do zwracania głównego bufora z danymi zakodowanymi na Base64.
	 * 
	 * @return bufor z danymi zakodowanymi na Base64
	 */
	char[] getBuffer() {
		return buffer;
	}
	
	/**
	 * Ustawia kolejną pozycję do odczytu.
	 * 
	 * @param readPos pozycja do odczytu
	 */
	void setReadPos(int readPos) {
		this.readPos = readPos;
	}
	
	/**
	 * Ustawia indeks ostatniej dostępnej danej.
	 * 
	 * @param limit indeks ostatniej dostępnej danej
	 */
	void setLimit(int limit) {
		this.limit = limit;
	}
	
}
