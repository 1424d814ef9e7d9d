package pl.com.galmelix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Prymitywny serwer cache
 * 
 */
public class SimpleCache implements Serializable {
    
    /** Czas wygaœniêcia wyra¿ony w ms */
    private long timeToLive = -1;
    
    /**
     * Maksymalna liczba wpisów w cache
     */
    private int maxSize = -1;
    
    /** Klucze przekszta³cone w wartoœci */
    private Map<Object, CacheEntry> entries = new TreeMap<Object, CacheEntry>();
    
    /** Identyfikator wersji do serializacji */
    private static final long serialVersionUID =
        -2225101435025197722L;
    
    /**
     * Teksty odszyfrowywane podczas ladowania klasy.
     */
    private static final String[] strings;
    
    static {
        String input = "";
        String[] found = new String[4];
        int foundCounter = 0;
        int endIndex = input.length();
        char partLength = 3;
        int index = -1;
        int base = 124;
        boolean lastInput = false;
        
        while (true) {
            index++;
            char[] chars = input.substring(index, index + partLength).toCharArray();
            
            int pos = 0;
            do {
                int k;
                switch (pos % 7) {
                case 0:
                    k = 9;
                    break;
                case 1:
                    k = 105;
                    break;
                case 2:
                    k = 66;
                    break;
                case 3:
                    k = 42;
                    break;
                case 4:
                    k = 40;
                    break;
                case 5:
                    k = 29;
                    break;
                default:
                    k = 51;
                }
                chars[pos] = (char) (chars[pos] ^ (base ^ k));
                pos++;
            } while (pos < chars.length);
            
            found[foundCounter] = (new String(chars)).intern();
            foundCounter++;
            index += partLength;
            if (index < endIndex) {
                partLength = input.charAt(index);
                continue;
            }
            if (lastInput) {
                break;
            }
            // druga czesc tekstow ma wlasne dane i klucz
            input = "";
            endIndex = input.length();
            partLength = 5;
            index = -1;
            base = 93;
            lastInput = true;
        }
        
        strings = found;
    }
    
    /**
     * <code>maxSize</code> rozmiar Maksymalna iloœæ wpisów
     * zachowywanych w cache.
     */
    public SimpleCache(int maxSize) {
        this(maxSize, -1);
    }
    
    /**
     * <code>maxSize</code> Maksymalna iloœæ wpisów zachowywanych
     * w cache.
     * 
     * @param timeToLive
     *            Czas wygaœniêcia wyra¿ony w ms.
     */
    public SimpleCache(int maxSize, long timeToLive) {
        ParameterValidator.assertRange(strings[1], maxSize,
            1, Integer.MAX_VALUE);
        this.maxSize = maxSize;
        this.timeToLive = timeToLive;
    }
    
    /**
     * Umieszcza obiekt w cache
     * 
     * @param key
     *            Klucz
     * @param obj
     *            Obiekt
     */
    public synchronized void put(Object key, Object obj) {
        ParameterValidator.assertNotNull(strings[0], key);
        ParameterValidator.assertNotNull(strings[2], obj);
        entries.put(key, new CacheEntry(this, key, obj, System
            .currentTimeMillis()));
        if (entries.size() > maxSize) {
            evict();
        }
    }
    
    /**
     * Pobiera obiekt z cache
     * 
     * @param key
     *            Klucz
     */
    public synchronized Object get(Object key) {
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            // sprawdzam czy czas ¿ycia nie przekroczony
            if (timeToLive > 0
                && entry.timestamp + timeToLive <= System
                    .currentTimeMillis()) {
                entries.remove(entry.key);
                return null;
            } else {
                return entry.value;
            }
        }
        return null;
    }
    
    /**
     * Usuwa element cache
     * 
     * @param key
     *            Klucz
     * @return Obiekt, czy null jeœli elementu nie ma
     */
    public synchronized Object remove(Object key) {
        CacheEntry entry = entries.remove(key);
        return entry == null ? null : entry.value;
    }
    
    /**
     * Liczba elementów w cache
     * 
     * @return Liczba elementów w cache
     */
    public int size() {
        return entries.size();
    }
    
    /**
     * Czyœci cache
     * 
     */
    public synchronized void clear() {
        entries.clear();
    }
    
    /**
     * Maksymalna liczba wpisów w cache
     * 
     * @return Maksymalna liczba wpisów w cache
     */
    public int getMaxSize() {
        return maxSize;
    }
    
    /**
     * Ustawia maksymalna liczba wpisów w cache
     * 
     * @param maxSize
     *            Maksymalna liczba wpisów w cache
     */
    public synchronized void setMaxSize(int maxSize) {
        ParameterValidator.assertRange(strings[3], maxSize,
            1, Integer.MAX_VALUE);
        this.maxSize = maxSize;
        evict();
        while (entries.size() > maxSize) {
            evict();
        }
    }
    
    /**
     * Pobiera czas ¿ycia wpisu cache
     * 
     * @return Czas ¿ycia wpisu cache
     */
    public long getTimeToLive() {
        return timeToLive;
    }
    
    /**
     * Ustawia czas ¿ycia wpisu cache
     * 
     * @param timeToLive
     *            Czas ¿ycia wpisu cache
     */
    public synchronized void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        evict();
    }
    
    /**
     * Pobiera zbiór kluczy
     * 
     * @return Set of items
     */
    public synchronized Set<Object> keys() {
        return new TreeSet<Object>(entries.keySet());
    }
    
    /**
     * <p>
     * Usuwa z cache elementy przekraczaj¹ce parametry.
     * </p>
     * <p>
     * Najpierw usuwa wygas³e wpisy, a potem, jeœli liczba
     * elementów przekracza maksymaln¹ dopuszczaln¹ liczbê
     * elementów w cache, usuwa najstarszy wpis.
     * </p>
     * 
     */
    private void evict() {
        // usuwam wygasle elementy
        ArrayList<Object> remove = new ArrayList<Object>();
        long oldestTime = 0;
        Object oldestKey = null;
        for (Iterator<CacheEntry> iter = entries.values()
            .iterator(); iter.hasNext();) {
            CacheEntry entry = iter.next();
            if (timeToLive > 0
                && entry.timestamp + timeToLive < System
                    .currentTimeMillis()) {
                remove.add(entry.key);
            } else if (oldestTime <= 0
                || entry.timestamp < oldestTime) {
                oldestTime = entry.timestamp;
                oldestKey = entry.key;
            }
        }
        for (int i = 0; i < remove.size(); i++) {
            entries.remove(remove.get(i));
        }
        
        // je¿eli mam za du¿o elementów, usuwam najstarszy
        if (entries.size() > maxSize) {
            entries.remove(oldestKey);
        }
    }
}
