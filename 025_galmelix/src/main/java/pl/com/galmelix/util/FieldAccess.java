package pl.com.galmelix.util;

import java.lang.reflect.Field;

/**
 * <p>
 * Metody pomocnicze.
 * </p>
 */
public class FieldAccess {
    
    /**
     * <p>
     * Zwraca pole {@link Field} na podstawie
     * przekazanego obiektu i nazwy pola.
     * </p>
     * 
     * @param target
     *            Obiekt, na którym zostanie przeprowadzone
     *            przeszukiwanie.
     * @param name
     *            Nazwa pola.
     * 
     * @return Pole {@link Field} lub <code>null</code> jeœli
     *         pole o podanej nazwie nie istnieje.
     */
    public static Field findFieldOf(Object target, String name) {
        ParameterValidator.assertNotNull(strings[1], target);
        ParameterValidator.assertNotNull(strings[0], name);
        return FieldAccess.findField(target.getClass(), name);
    }
    
    /**
     * <p>
     * Zwraca pole {@link Field} na podstawie
     * przekazanej klasy i nazwy pola.
     * </p>
     * 
     * @param type
     *            Klasa, na której zostanie przeprowadzone
     *            przeszukiwanie.
     * @param name
     *            Nazwa pola.
     * 
     * @return Pole {@link Field} lub <code>null</code> jeœli
     *         pole o podanej nazwie nie istnieje.
     */
    public static Field findField(Class type, String name) {
        while (type != null) {
            try {
                return type.getDeclaredField(name);
            } catch (Throwable t) {
                // ignorowane
            }
            try {
                return type.getField(name);
            } catch (Throwable t) {
                // ignorowane
            }
            type = type.getSuperclass();
        }
        return null;
    }
    
    /**
     * <p>
     * Zwraca wartoœæ pola.
     * </p>
     * 
     * @param target
     *            Obiekt, na którym nastêpuje operacja.
     * @param name
     *            Nazwa pola.
     * 
     * @return Wartoœæ pola lub <code>null</code> jeœli
     *         pole o podanej nazwie nie istnieje.
     */
    public static Object getFieldValue(Object target, String name) {
        Field field = FieldAccess.findFieldOf(target, name);
        if (field != null) {
            field.setAccessible(true);
            try {
                return field.get(target);
            } catch (Throwable t) {
                throw new RuntimeException(t.getMessage());
            }
        }
        return null;
    }
    
    /**
     * <p>
     * Ustawia wartoœæ pola.
     * </p>
     * 
     * @param target
     *            Obiekt, na którym nastêpuje operacja.
     * @param name
     *            Nazwa pola.
     * @param value
     *            Nowa wartoœæ pola.
     */
    public static void setFieldValue(Object target, String name,
        Object value) {
        Field field = FieldAccess.findFieldOf(target, name);
        if (field != null) {
            field.setAccessible(true);
            try {
                field.set(target, value);
            } catch (Throwable t) {
                throw new RuntimeException(t.getMessage());
            }
        }
    }
    
    /**
     * Teksty odszyfrowywane podczas ladowania klasy.
     */
    private static final String[] strings;
    
    static {
        String input = "";
        String[] found = new String[2];
        int foundCounter = 0;
        int endIndex = input.length();
        char partLength = 9;
        int index = -1;
        
        while (true) {
            index++;
            char[] chars = input.substring(index, index + partLength).toCharArray();
            
            int pos = 0;
            do {
                int k;
                switch (pos % 7) {
                case 0:
                    k = 27;
                    break;
                case 1:
                    k = 118;
                    break;
                case 2:
                    k = 8;
                    break;
                case 3:
                    k = 78;
                    break;
                case 4:
                    k = 115;
                    break;
                case 5:
                    k = 71;
                    break;
                default:
                    k = 52;
                }
                chars[pos] = (char) (chars[pos] ^ (50 ^ k));
                pos++;
            } while (pos < chars.length);
            
            found[foundCounter] = (new String(chars)).intern();
            foundCounter++;
            index += partLength;
            if (index >= endIndex) {
                break;
            } else {
                partLength = input.charAt(index);
            }
        }
        
        strings = found;
    }
    
}
