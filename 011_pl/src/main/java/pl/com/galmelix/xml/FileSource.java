package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Klasa identyfikująca źródło binarnej treści. Źródłem tym jest plik
 * lokalny.
 */
public class FileSource {

    /** Tryb przechowywania o wartości 0. */
    public final static int MODE_FILE = 0;

    /** Tryb przechowywania o wartości 1. */
    public final static int MODE_DIR = 1;

    /** Tryb zapamiętania binarnej treści. */
    private int           mode = -1;

    /** Plik źródłowy. */
    private File               file = null;

    private final static String[] strings;
    
    /** Domyślny prefiks nazwy pliku tymczasowego. */
    public final static String DEFAULT_NAME;
    
    static
    {
        // Odszyfrowanie stałych napisowych zapisanych w dwóch blokach.
        String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        int key = 73;
        boolean firstBlock = true;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 64;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            while (++j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (!firstBlock)
                break;
            firstBlock = false;
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            key = 5;
            pos = -1;
        }
        strings = decoded;
        DEFAULT_NAME = strings[9];
    }

    /**
     * Tworzy nowy obiekt <code>FileSource</code> dla podanego pliku.
     * 
     * @param mode Wybór trybu przechowywania. Wartości
     *             <code>MODE_FILE</code> i <code>MODE_DIR</code>.
     * @param file Obiekt wskazujący źródło pliku binarnego.
     */
    public FileSource(int mode, File file)
    {
        ParameterValidator.assertRange(strings[6], mode, MODE_FILE,
            MODE_DIR);
        ParameterValidator.assertNotNull(strings[10], file);

        this.mode = mode;
        this.file = file;
    }

    /**
     * Tworzy nowy obiekt <code>FileSource</code> wskazujący plik tymczasowy
     * o domyślnym prefiksie nazwy.
     * 
     * @param mode Wybór trybu przechowywania. Wartości
     *             <code>MODE_FILE</code> i <code>MODE_DIR</code>.
     */
    public FileSource(int mode)
    {
        ParameterValidator.assertRange(strings[14], mode, MODE_FILE,
            MODE_DIR);

        this.mode = mode;
        this.file = defaultTempFile();
    }

    /**
     * Tworzy nowy obiekt <code>FileSource</code> na podstawie linku.
     * 
     * @param encodedFileSource
     *            Link identyfikujący źródło pliku binarnego.
     * 
     * @throws IllegalArgumentException
     *             Dla niepoprawnego formatu linku.
     */
    public FileSource(String encodedFileSource)
    {
        ParameterValidator.assertNotNull(strings[11], encodedFileSource);

        try
        {
            String src = encodedFileSource.trim();
            int start = src.indexOf(strings[2]);
            int end = src.indexOf(strings[4]);
    
            if (start != 0 || end <= 0)
                throw new IllegalArgumentException();
            start = end + strings[4].length();
            end = src.indexOf(strings[4], start);
    
            if (start > 0 && end > 0 && start < end)
            {
                String mode = src.substring(start, end);
                if (strings[20].equals(mode))
                    this.mode = MODE_FILE;
                else if (strings[5].equals(mode))
                    this.mode = MODE_DIR;
                else
                    throw new IllegalArgumentException();
    
                start = end + strings[4].length();
                if (start <= 0)
                    throw new IllegalArgumentException();
                end = src.indexOf(strings[13], start);
                if (end <= 0)
                    throw new IllegalArgumentException();

                file = new File(new URI(src.substring(start, end)));
            }
        } catch (Throwable e)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Zwraca tryb przechowywania pliku: <code>MODE_FILE</code> lub
     * <code>MODE_DIR</code>.
     * 
     * @return Tryb przechowywania pliku.
     */
    public int getMode()
    {
        return this.mode;
    }

    /**
     * Podaje obiekt wskazujący miejsce przechowywania pliku binarnego.
     * 
     * @return Obiekt pliku binarnego.
     */
    public File getFile()
    {
        return this.file;
    }

    /**
     * Zwraca link identyfikujący źródło pliku binarnego.
     * 
     * @return Link identyfikujący źródło pliku binarnego.
     */
    @Override
    public String toString()
    {
        String mode = null;
        switch (this.mode)
        {
        case MODE_FILE:
            mode = strings[7];
            break;
        case MODE_DIR:
            mode = strings[0];
        }

        String fname = file.toURI().toASCIIString();
        fname = fname.replace("", strings[19]);
        String link = strings[1] + mode + strings[8] + fname +
            strings[4] + strings[16];

        return link;
    }

    /**
     * Zwraca plik tymczasowy o domyślnym prefiksie nazwy.
     * @return Obiekt wskazujący plik tymczasowy.
     * @throws RuntimeException Jeśli nie znaleziono katalogu tymczasowego.
     */
    private static File defaultTempFile()
    {
        return createTempFile(DEFAULT_NAME);
    }

    /**
     * Zwraca plik o losowej nazwie z podanym prefiksem w katalogu wskazanym
     * przez właściwości systemowe.
     * 
     * @param prefix
     *            Prefiks nazwy pliku.
     * @return Obiekt wskazujący plik tymczasowy.
     * @throws RuntimeException
     *             Jeśli nie znaleziono katalogu tymczasowego.
     */
    public static File createTempFile(String prefix)
    {
        String dir = System.getProperty(strings[3]);
        if (StringUtil.isEmpty(dir))
            dir = System.getProperty(strings[17]);
        if (StringUtil.isEmpty(dir))
            throw new RuntimeException(strings[12]);
        if (!dir.endsWith("") && !dir.endsWith(""))
            dir += File.separator;
        File file
         = StringUtil.isEmpty(prefix) ? new File(dir + UUID.randomUUID().toString()):
                new File(dir + prefix + UUID.randomUUID().toString());
        return file;
    }

    /**
     * Parsuje link identyfikujący obiekt FileSource. Jeśli
     * nie powiedzie się, zwraca <code>null</code>.
     * 
     * @param encodedFileSource
     *            Link identyfikujący źródło pliku binarnego.
     * @return Obiekt wskazujący źródło pliku binarnego, lub
     *         <code>null</code> w przypadku niepowodzenia.
     */
    public static FileSource tryParse(String encodedFileSource)
    {
        ParameterValidator.assertNotEmpty(strings[18], encodedFileSource);

        try
        {
            FileSource fs = new FileSource(encodedFileSource);
            return fs;
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
