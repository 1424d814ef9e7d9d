package pl.com.galmelix.model;

import pl.com.galmelix.xml.elements2.BaseEngine;

/**
 * Silnik ustawiający klucz w konstruktorze i udostępniający {@link #loadBytes(String, String)}.
 * @see StringTable
 */
public class SecureLoader extends BaseEngine  {

	/**
	 * Pierwsza z zakodowanych stałych tekstowych tej klasy.
	 */
	public static final String defaultValue;

    static {
        String[] temp = new String[2];
        int index = 0;
        String str = "";
        int length = str.length();
        char partLength = 11;
        int i = -1;

        // Każdy fragment poprzedzony jest znakiem określającym jego długość
        while (true) {
            i++;
            String s = str.substring(i, i + partLength);
            char[] chars = s.toCharArray();

            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 47;
                        break;
                    case 4:
                        key = 29;
                        break;
                    case 5:
                        key = 10;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (98 ^ key));
            }

            String tmp = new String(chars).intern();
            temp[index++] = tmp;

            if ((i += partLength) >= length)
                break;

            partLength = str.charAt(i);
        }
        strings = temp;
        defaultValue = SecureLoader.strings[0];
    }

		
	private static final String[] strings;
    
    public SecureLoader(String key) {
    	
    	setKey(key);

    }
    
	/**
	 * Wywołuje {@link #signBytes(String, String, String)} z drugą zakodowaną stałą tej klasy i podanymi wartościami.
	 * @param firstKey Pierwsza przekazywana wartość
	 * @param secondKey Druga przekazywana wartość
	 * @return Wynik operacji
	 */
	public byte[] loadBytes(String firstKey, String secondKey) {

		return signBytes(strings[1], firstKey, secondKey);

	}

}
