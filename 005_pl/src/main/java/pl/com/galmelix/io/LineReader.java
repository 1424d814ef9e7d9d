package pl.com.galmelix.io;

import java.io.ByteArrayInputStream;

/**
 * Umożliwia odczytywanie zawartości bufora jako tekstu, wiersz po wierszu.
 */
public class LineReader extends ByteArrayInputStream {

	public LineReader(byte[] buf) {

		super(buf);
		
	}
	
	public LineReader(byte[] buf, int offset, int length) {
		
		super(buf, offset, length);
		
	}
	
	/**
	 * Metoda zwraca długość zawartości strumienia
	 * @return Wartość liczbowa (liczba bajtów)
	 */
	public int getCount() {
		
		return count;
		
	}
	
	/**
	 * Metoda zwraca aktualną pozycję kursora
	 * @return Wartość liczbowa (liczba bajtów)
	 */
	public int getPosition() {
		
		return pos;
		
	}
	
	/**
	 * Metoda umożliwia odczyt strumienia jako sekwencji wierszy. Wiersz kończy się znakiem LF, CR lub parą CR LF.
	 * @return Wiersz w postaci tekstowej (mogący także przyjmować postać pustego ciągu) lub null, jeśli osiągnięto koniec strumienia
	 */
	public String readLine() {

		StringBuilder builder = new StringBuilder();
		int currentChar, nextChar;
		boolean result = false;
		
		while ((currentChar = read()) != -1) {
			
			result = true;
			
			if (currentChar == 10 || currentChar == 13) {
				
				nextChar = read();
				
				if (nextChar != -1) {
					
					// para CR LF jest pochłaniana w całości, każdy inny znak wraca do strumienia
					if (currentChar == 13 && nextChar == 10)
						mark(mark - 1);
					else
						pos--;
					
				}
				
				break;
				
			}
			
			builder.append((char)currentChar);
			
		}
		
		return result ? builder.toString() : null;
		
	}
	
}
