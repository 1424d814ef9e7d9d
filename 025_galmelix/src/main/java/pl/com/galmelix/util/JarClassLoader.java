package pl.com.galmelix.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * <p>Klasa <tt>JarClassLoader</tt>, bêd¹ca rozszerzeniem klasy
 * {@link ClassLoader}, udostêpnia metody pobierania zawartoœci
 * binarnej klas z archiwum JAR i tworzenia na ich podstawie definicji
 * klas (na poziomie maszyny wirtualnej Javy).</p>
 */
public class JarClassLoader extends ClassLoader {
    /**
     * <p>Lista nazw za³adowanych dotychczas klas.</p>
     */
    private ArrayList<String> loadedNames = new ArrayList<String>();

    /**
     * <p>Lista klas na etapie przetrzymywania przed
     * za³adowaniem.</p>
     */
    private ArrayList<ClassEntry> pending = new ArrayList<ClassEntry>();

    /**
     * <p>Domyœlny, jedyny konstruktor klasy JarClassLoader.</p>
     * 
     */
    public JarClassLoader() {
        super(JarClassLoader.class.getClassLoader());
    }

    private void defineEntry(ClassEntry classEntry) {
        try {
            Class clazz = defineClass(
                classEntry.name, classEntry.bytes, 0,
                classEntry.bytes.length);
            resolveClass(clazz);
            loadedNames.add(classEntry.name);
        } catch (Throwable e) {
            // pomiñ niemo¿liwe do za³adowania klasy z JAR - patrz dodatkowy cykl za³adowania po za³adowaniu JAR ...
            pending.add(classEntry);
        }
    }

    /**
     * <p>Tworzy definicjê klasy (wewn¹trz maszyny JVM) z podanego
     * obiektu klasy <tt>File</tt>.</p>
     * 
     * @param jarFile obiekt klasy <tt>File</tt> opisuj¹cy archiwum
     * JAR.
     * 
     * @throws IOException gdy przekazany obiekt klasy <tt>File</tt>
     * nie spe³nia wymagañ.
     */
    public void loadJar(File jarFile) throws IOException {
    	ParameterValidator.assertNotNull(strings[2], jarFile);
        if (jarFile.exists()) {
            // zdefiniuj wszystkie klasy z archiwum JAR ...
            JarFile jar = new JarFile(jarFile);
            for (Enumeration<JarEntry> eo = jar.entries();
                eo.hasMoreElements(); ) {
                JarEntry jarEntry = eo.nextElement();
                String entryRealName = jarEntry.getName();
                String entryExtension = FileUtil.getExtension(entryRealName);
                if (strings[6].equals(entryExtension)) {
                    String className = entryRealName.substring(
                        0, entryRealName.lastIndexOf(strings[3]))
                       .replace('/', '.');
                    ClassEntry classEntry = new ClassEntry();
                    classEntry.name = className;
                    classEntry.bytes = FileUtil.loadFile(
                        jar.getInputStream(jarEntry));
                    defineEntry(classEntry);
                }
            }
        }

        // ponów definiowanie pozostawionych klas ...
        int checkSize = pending.size();
        for (int index = 0; index < checkSize; ++index) {
            defineEntry(pending.remove(0));
        }
    }

    /**
     * <p>Tworzy definicjê klasy (wewn¹trz maszyny JVM) z podanej
     * œcie¿ki do archiwum JAR.</p>
     * 
     * @param jarPath œcie¿ka podana w postaci tekstowej.
     * 
     * @throws IOException gdy podana œcie¿ka nie spe³nia wymagañ.
     */
    public void loadJarPath(String jarPath) throws IOException {
    	ParameterValidator.assertNotEmpty(strings[0], jarPath);
    	loadJar(new File(jarPath));
    }

    /**
     * <p>Przeszukuje <tt>directory</tt> pod k¹tem dostêpnych
     * archiwów JAR a nastêpnie wywo³uje metodê
     * {@link #loadJar(File)} definiuj¹c odpowiadaj¹ce im klasy.</p>
     * 
     * @param directory obiekt klasy <tt>File</tt> opisuj¹cy katalog
     * ze zbiorami JAR.
     * 
     * @throws IOException gdy przekazany obiekt klasy <tt>File</tt>
     * nie spe³nia wymagañ.
     */
    public void loadDirectory(File directory) throws IOException {
    	ParameterValidator.assertNotNull(strings[5], directory);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (int index = 0; index < files.length; ++index) {
                File file = files[index];
                if (!file.isDirectory()) {
                    if (file.getName().indexOf(strings[4]) > 0) {
                        loadJar(file);
                    }
                }
            }
        }
    }

    /**
     * <p>Przeszukuje podan¹ w <tt>directoryPath</tt> œcie¿kê pod
     * k¹tem dostêpnych archiwów JAR a nastêpnie wywo³uje metodê
     * {@link #loadJar(File)} definiuj¹c odpowiadaj¹ce im klasy.</p>
     * 
     * @param directoryPath œcie¿ka do katalogu ze zbiorami JAR.
     * 
     * @throws IOException gdy podana œcie¿ka nie spe³nia wymagañ.
     */
    public void loadDirectoryPath(String directoryPath)
        throws IOException {
    	ParameterValidator.assertNotEmpty(strings[1], directoryPath);
    	loadDirectory(new File(directoryPath));
    }
    
    /**
     * <p>Zwraca nazwy dotychczas za³adowanych klas.</p>
     * 
     * @return nazwy dotychczas za³adowanych klas w postaci tablicy
     * tekstów.
     */
    public String[] getLoadedNames() {
        return loadedNames.toArray(new String[loadedNames.size()]);
    }

    /**
     * <p>Zwraca uniwersalny iterator grupy nazw dotychczas
     * za³adowanych klas.</p>
     * 
     * @return iterator grupy nazw dotychczas za³adowanych klas.
     */
    public Iterator<String> loadedNameIterator() {
        return loadedNames.iterator();
    }
    
    /**
     * <p>Wewnêtrzna klasa opisuj¹ca parê nazwa/zawartoœæ klasy.</p>
     */
    private class ClassEntry {
        /**
         * <p>Nazwa klasy.</p>
         */
        String name;
        
        /**
         * <p>Zawartoœæ binarna dla klasy.</p>
         */
        byte[] bytes;
    }

    private static final String[] strings;
    static {
        // odkodowanie tekstów: dwie czêœci, w ka¿dej wpisy poprzedzone ich d³ugoœci¹ ...
        String[] decoded = new String[7];
        int arrayIndex = 0;
        String master = "";
        int ulimit = master.length();
        int interval = 7;
        int index = -1;
        int key = 86;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = master.substring(index, index + interval).toCharArray();
            int counter = 0;
            do {
                chars[counter] ^= key
                    ^ (counter % 7 == 0
                        ? (int) '9'
                      : counter % 7 == 1
                        ? (int) '\''
                      : counter % 7 == 2
                        ? (int) 'y'
                      : counter % 7 == 3
                        ? (int) '-'
                      : counter % 7 == 4
                        ? (int) '"'
                      : counter % 7 == 5
                        ? (int) 'd'
                        : (int) '\33');
                counter++;
            } while (counter < chars.length);
            decoded[arrayIndex++] = new String(chars).intern();
            if ((index += interval) < ulimit) {
                interval = master.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            master = "";
            ulimit = master.length();
            interval = 4;
            index = -1;
            key = 22;
            lastPart = true;
        }
        strings = decoded;
    }
}
