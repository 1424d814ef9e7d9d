package pl.com.galmelix.crypto.library.wrappers;

/**
 * Obiekt prezentujący pojedynczy atrybut utworzony podczas generacji podpisu
 * elektronicznego.
 */
public class Attribute2 {

    private static final  String [] strings;

    // Odtworzenie zakodowanych napisów klasy
    static {
        String [] decoded = new String [2];
        int count = 0;
        String encrypted = "";
        int size = encrypted.length();
        char partLength = '\b';
        int start = -1;

        while (true) {
            start++;
            char[] array = encrypted.substring(start, start + partLength).toCharArray();
            int counter = 0;

            do {
                switch(counter % 7) {
                    case 0:
                        array[counter] ^= (53 ^ 10);
                        break;
                    case 1:
                        array[counter] ^= (121 ^ 10);
                        break;
                    case 2:
                        array[counter] ^= (45 ^ 10);
                        break;
                    case 3:
                        array[counter] ^= (124 ^ 10);
                        break;
                    case 4:
                        array[counter] ^= (21 ^ 10);
                        break;
                    case 5:
                        array[counter] ^= (78 ^ 10);
                        break;
                    default:
                        array[counter] ^= (82 ^ 10);
                        break;
                }
                counter++;
            } while (counter < array.length);

            decoded[count++] = new String(array).intern();

            start += partLength;
            if (start >= size) {
                break;
            }
            partLength = encrypted.charAt(start);
        }
        strings = decoded;
    }
    
    /**
     * Pole oznaczające nazwę atrybutu
     */
    private String name = null;

    /**
     * Pole oznaczające wartość atrybutu
     */
    private String value = "";

    /**
     * Metoda zwraca nazwę atrybutu
     * 
     * @return Nazwa atrybutu
     */
    public String getName() {
        return this.name;
    }

    /**
     * Metoda ustawiająca nazwę atrybutu zgodnie z podanym parametrem
     * 
     * @param name
     *                Nazwa atrybutu
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Metoda zwraca wartość atrybutu
     * 
     * @return Wartość atrybutu
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Metoda ustawiająca wartość atrybutu zgodnie z podanym parametrem
     * 
     * @param value
     *                Wartość atrybutu
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Metoda zwracająca nazwę i wartość atrybutu w postaci tekstowej
     * 
     * @return Nazwa i wartość atrybutu
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(strings[0]);
        buffer.append(name);
        buffer.append(strings[1]);
        buffer.append(value);
        return buffer.toString();
    }

}
