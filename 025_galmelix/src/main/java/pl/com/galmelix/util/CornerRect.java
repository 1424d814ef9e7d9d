package pl.com.galmelix.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Prostokąt opisany dwoma przeciwległymi rogami.
 */
public class CornerRect {

	/** Pierwszy róg prostokąta. */
	private Point corner1 = null;

	/** Drugi róg prostokąta. */
	private Point corner2 = null;

	/** Maska używana przy odszyfrowaniu tekstów. */
	private static final int[] TEXT_MASK = {101, 107, 94, 43, 86, 19, 84};

	/** Separatory dla toString i komunikaty sprawdzeń, odszyfrowywane przy ładowaniu klasy. */
	private static final String[] separators = new String[10];

	static {
		int count = decode("", '\u0002', 53, 0);
		decode("", '\u0002', 106, count);
	}

	/**
	 * Odszyfrowuje kolejne fragmenty zapisu do tablicy tekstów.
	 * Każdy następny fragment poprzedzony jest znakiem z jego długością.
	 * @param encoded zaszyfrowany zapis
	 * @param chunkLength długość pierwszego fragmentu
	 * @param key klucz fragmentów
	 * @param index pierwsza wolna pozycja w tablicy tekstów
	 * @return następna wolna pozycja w tablicy tekstów
	 */
	private static int decode(String encoded, int chunkLength, int key, int index) {
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ TEXT_MASK[i % 7]));
				i++;
			} while (i < chars.length);
			separators[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= encoded.length()) {
				return index;
			}
			chunkLength = encoded.charAt(pos);
		}
	}

	/**
	 * Konstruktor klasy
	 * @param corner1 punkt pierwszego rogu
	 * @param corner2 punkt drugiego rogu
	 */
	public CornerRect(Point corner1, Point corner2) {
		ParameterValidator.assertNotNull(separators[3], corner1);
		ParameterValidator.assertNotNull(separators[1], corner2);
		this.corner1 = corner1;
		this.corner2 = corner2;
		normalize();
	}

	/**
	 * Konstruktor pobierający pierwszy róg i ilość pikseli w prawo i w dół.
	 * @param corner1 pierwszy róg.
	 * @param dx ilość pikseli w poziomie
	 * @param dy ilość pikseli w pionie
	 */
	public CornerRect(Point corner1, int dx, int dy) {
		ParameterValidator.assertNotNull(separators[9], corner1);
		this.corner1 = corner1;
		this.corner2 = new Point(corner1.x + dx, corner1.y + dy);
		normalize();
	}

	/**
	 * Zwraca punkt pierwszego rogu.
	 * @return punkt
	 */
	public Point getCorner1() {
		return corner1;
	}

	/**
	 * Ustawia pierwszy róg. Jeżeli wyłoni się ujemny rozmiar, wyrównuje.
	 * @param corner1 pierwszy róg
	 */
	public void setCorner1(Point corner1) {
		ParameterValidator.assertNotNull(separators[4],corner1);
		this.corner1 = corner1;
		normalize();
	}

	/**
	 * Zwraca punkt drugiego rogu.
	 * @return punkt
	 */
	public Point getCorner2() {
		return corner2;
	}

	/**
	 * Ustawia drugi róg. Jeżeli wyłoni się ujemny rozmiar, wyrównuje.
	 * @param corner2 drugi róg
	 */
	public void setCorner2(Point corner2) {
		ParameterValidator.assertNotNull(separators[7],corner2);
		this.corner2 = corner2;
		normalize();
	}

	/**
	 * Zwraca punkt trzeciego rogu.
	 * @return punkt
	 */
	public Point getCorner3() {
		return new Point(this.corner1.x, this.corner2.y);
	}

	/**
	 * Zwraca punkt czwartego rogu.
	 * @return punkt
	 */
	public Point getCorner4() {
		return new Point(this.corner2.x, this.corner1.y);
	}
	
	/**
	 * Zwraca szerokość.
	 * @return size
	 */
	public int getWidth() { 
		return this.corner2.x - this.corner1.x ;
	}

	/**
	 * Ustawia szerokość, przesuwając drugi róg.
	 * @param width nowa szerokość.
	 */
	public void setWidth(int width) { 
		this.corner2.x = this.corner1.x + width;
		normalize();
	}
	
	/**
	 * Zwraca wysokość.
	 * @return size
	 */
	public int getHeight() { 
		return this.corner2.y - this.corner1.y ;
	}

	/**
	 * Ustawia wysokość, przesuwając drugi róg.
	 * @param height nowy rozmiar w pionie.
	 */
	public void setHeight(int height) { 
		this.corner2.y = this.corner1.y + height;
		normalize();
	}

	/**
	 * Zwraca rozmiar jako wymiar.
	 * @return rozmiar
	 */
	public Dimension getSize() { 
		return new Dimension(getWidth(), getHeight()) ;
	}

	/**
	 * Ustawia rozmiar, przesuwając drugi róg.
	 * @param width szerokość nowa.
	 * @param height wysokość nowa.
	 */
	public void setSize(int width, int height) {
		this.corner2.x = this.corner1.x + width;
		this.corner2.y = this.corner1.y + height;
		normalize();
	}

	/**
	 * Ustawia rozmiar wymiarowy, przesuwając drugi róg.
	 * @param size nowy rozmiar.
	 */
	public void setSize(Dimension size) {
		ParameterValidator.assertNotNull(separators[2], this.corner2);
		setSize(size.width, size.height);
	}

	/**
	 * Przesuwa cały prostokąt o dany wektor.
	 * @param dx przesunięcie w poziomie.
	 * @param dy przesunięcie w pionie.
	 */
	public void translate(int dx, int dy) {
		corner1.x += dx;
		corner1.y += dy;
		corner2.x += dx;
		corner2.y += dy;
		normalize();
	}

	/**
	 * Przesuwa pierwszy róg o dany wektor.
	 * @param dx przesunięcie w poziomie.
	 * @param dy przesunięcie w pionie.
	 */
	public void moveCorner1(int dx, int dy) {
		corner1.x += dx;
		corner1.y += dy;
		normalize();
	}

	/**
	 * Przesuwa drugi róg o dany wektor.
	 * @param dx przesunięcie w poziomie.
	 * @param dy przesunięcie w pionie.
	 */
	public void moveCorner2(int dx, int dy) {
		corner2.x += dx;
		corner2.y += dy;
		normalize();
	}

	/**
	 * Przesuwa x pierwszego rogu i y drugiego rogu.
	 * @param dx przesunięcie w poziomie.
	 * @param dy przesunięcie w pionie.
	 */
	public void shiftDiagonalA(int dx, int dy) {
		corner1.x += dx;
		corner2.y += dy;
		normalize();
	}

	/**
	 * Przesuwa y pierwszego rogu i x drugiego rogu.
	 * @param dx przesunięcie w poziomie.
	 * @param dy przesunięcie w pionie.
	 */
	public void shiftDiagonalB(int dx, int dy) {
		corner1.y += dy;
		corner2.x += dx;
		normalize();
	}

	/**
	 * Czy prostokąt zawiera podany punkt.
	 * @param p punkt do sprawdzenia.
	 * @return czy punkt leży w prostokącie, łącznie z brzegiem
	 */
	public boolean contains(Point p) {
        ParameterValidator.assertNotNull(separators[5], p);
		return (this.corner1.x <= p.x) & (p.x <= this.corner2.x)
			&  (this.corner1.y <= p.y) & (p.y <= this.corner2.y);
	}

	/**
	 * Zwraca równoznaczny obiekt prostego Rectangle'a.
	 * @return prostokąt
	 */
	public Rectangle toRectangle() {
		return new Rectangle(this.corner1.x, this.corner1.y,
			getWidth(), getHeight());
	}

	/**
	 * Tekstowa postać współrzędnych obu rogów.
	 * @return des
	 */
	@Override
	public String toString() {
		return "" + corner1.x + separators[0] + corner1.y
			+ separators[6] + corner2.x + separators[8] + corner2.y + "" ;
	}

	/**
	 * Porządkuje rogi tak, by pierwszy miał mniejsze współrzędne niż drugi.
	 * Gdy już są uporządkowane, zostawia te same obiekty punktów.
	 */
	private void normalize() {
		if (this.corner2.x >= this.corner1.x
			&&  this.corner2.y >= this.corner1.y) {
			return;
		}
		Point minCorner = new Point(Math.min(this.corner1.x, this.corner2.x), Math.min(this.corner1.y, this.corner2.y));
		Point maxCorner = new Point(Math.max(this.corner1.x, this.corner2.x), Math.max(this.corner1.y, this.corner2.y));
		this.corner1 = minCorner;
		this.corner2 = maxCorner;
	}

}
