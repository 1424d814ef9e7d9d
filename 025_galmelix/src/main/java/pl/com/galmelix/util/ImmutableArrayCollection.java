package pl.com.galmelix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>Klasa <tt>ImmutableArrayCollection</tt>, bêd¹ca implementacj¹
 * interfejsu <tt>Collection</tt>, udostêpnia operacje odczytu
 * zawartoœci tablicy.</p>
 * 
 */
public class ImmutableArrayCollection<T> 
	implements Collection<T> {
	/**
	 * Elementy tablicy.
	 */
	private T[] items = null;
	
	/**
	 * <p>Jedyny konstruktor klasy <tt>ImmutableArrayCollection</tt>.</p>
	 * 
	 */
	public ImmutableArrayCollection(T[] items) {
		ParameterValidator.assertNotNull(strings[0], items);
		this.items = items;
	}

	/**
	 * <p>Zwraca liczbe elementów w tablicy.</p>
	 * 
	 * @return liczba elementów.
	 */
	public int size() {
		return items.length;
	}

	/**
	 * <p>Zwraca wartoœæ logiczn¹ prawdy, gdy tablica jest pusta.</p>
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * <p>Zwraca wartoœæ logiczn¹ prawdy, gdy podany element jest w tablicy.</p>
	 * 
	 * @param o element do sprawdzenia.
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean contains(Object o) {
		Set<Object> set = new TreeSet<Object>(this);
		return set.contains(o);
	}

	/**
	 * <p>Zwraca uniwersalny iterator elementów tablicy.</p>
	 * 
	 * @return iterator elementów.
	 */
	public Iterator<T> iterator() {
		return new ArrayList<T>(this).iterator();
	}

	/**
	 * <p>Zwraca elementy tablicy w postaci kolekcji tablicowej.</p>
	 * 
	 * @return elementy tablicy.
	 */
	public Object[] toArray() {
		return items;
	}

	/**
	 * <p><b>Implementacja niedostêpna.</b></p>
	 * 
	 * @return kolekcja tablicowa.
	 */
	public <T> T[] toArray(T[] is) {
		throw new UnsupportedOperationException(strings[2]);
	}

	/**
	 * <p><b>Implementacja niedostêpna.</b></p>
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean add(T o) {
		throw new UnsupportedOperationException(strings[1]);
	}

	/**
	 * <p><b>Implementacja niedostêpna.</b></p>
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean remove(Object o) {
		throw new UnsupportedOperationException(strings[1]);
	}

	/**
	 * <p>Zwraca wartoœæ logiczn¹ prawdy, gdy podane ogniwa 
	 * znajduj¹ siê w tablicy.</p>
	 * 
	 * @param clctn ogniwa do sprawdzenia.
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean containsAll(Collection<?> clctn) {
		Set<Object> set = new TreeSet<Object>(this);
		return set.containsAll(clctn);
	}

	/**
	 * <p><b>Implementacja niedostêpna.</b></p>
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean addAll(Collection<? extends T> clctn) {
		throw new UnsupportedOperationException(strings[1]);
	}

	/**
	 * <p><b>Implementacja niedostêpna.</b></p>
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean removeAll(Collection<?> clctn) {
		throw new UnsupportedOperationException(strings[1]);
	}

	/**
	 * <p><b>Implementacja niedostêpna.</b></p>
	 * 
	 * @return wartoœæ logiczna.
	 */
	public boolean retainAll(Collection<?> clctn) {
		throw new UnsupportedOperationException(strings[1]);
	}

	/**
	 * <p><b>Implementacja niedostêpna.</b></p>
	 */
	public void clear() {
		throw new UnsupportedOperationException(strings[1]);
	}

    private static final String[] strings;
    static {
        // odkodowanie tekstów: wpisy poprzedzone ich d³ugoœci¹ ...
        String[] decoded = new String[3];
        int arrayIndex = 0;
        String master = "";
        int ulimit = master.length();
        int interval = 5;
        int index = -1;
        int key = 33;
        while (true) {
            index++;
            char[] chars = master.substring(index, index + interval).toCharArray();
            int counter = 0;
            do {
                chars[counter] ^= key
                    ^ (counter % 7 == 0
                        ? (int) '/'
                      : counter % 7 == 1
                        ? (int) 'z'
                      : counter % 7 == 2
                        ? (int) 'h'
                      : counter % 7 == 3
                        ? (int) 'j'
                      : counter % 7 == 4
                        ? (int) '\7'
                      : counter % 7 == 5
                        ? (int) 'o'
                        : (int) ' ');
                counter++;
            } while (counter < chars.length);
            decoded[arrayIndex++] = new String(chars).intern();
            if ((index += interval) < ulimit) {
                interval = master.charAt(index);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
