package pl.com.galmelix.crypto.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.UUID;

/**
 * Klasa opisująca źródło repozytorium certyfikatów: plik albo surowe dane.
 */
public class KeyStoreSource
{
    private String name;
    private File file = null;
    private byte[] data = null;

    /**
     * Utwórz nowe źródło na podstawie pliku.
     *
     * @param file
     *            Obiekt <code>File</code> wskazujący na lokalizację
     *            repozytorium certyfikatów.
     */
    public KeyStoreSource(File file)
    {
        this.file = file;
        try
        {
            this.name = STRINGS[2] + file.getCanonicalPath();
        }
        catch (IOException e)
        {
            this.name = STRINGS[3] + file.getAbsolutePath();
        }
    }

    /**
     * Utwórz nowe źródło danych pochodzących z tablicy <code>byte[]</code>.
     *
     * @param data
     *            Tablica bajtów z danymi.
     */
    public KeyStoreSource(byte[] data)
    {
        this.data = data;
        this.name = STRINGS[4] + UUID.nameUUIDFromBytes(data).toString();
    }

    /**
     * Pobierz nazwę źródła (ID).
     * <p>
     * W przypadku pliku jest to prefiks i ścieżka kanoniczna (lub bezwzględna),
     * natomiast w przypadku surowych danych jest to prefiks i UUID otrzymane
     * na podstawie tych danych.
     * </p>
     *
     * @return nazwa źródła
     */
    public String getName()
    {
        return name;
    }

    /**
     * Pobierz plik, na podstawie którego utworzono to źródło.
     *
     * @return plik
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Pobierz surowe dane repozytorium certyfikatów.
     *
     * @return dane surowe
     */
    public byte[] getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        boolean releaseMode = KeyCertInfo.isReleaseMode();
        File file = this.file;
        if (!releaseMode && file == null)
        {
            return STRINGS[0];
        }
        return file.getAbsolutePath();
    }

    /**
     * Zwróć strumień wejściowy.
     *
     * @return strumień wejściowy
     *
     * @throws FileNotFoundException gdy plik nie został odnaleziony.
     */
    public InputStream openStream()
        throws FileNotFoundException
    {
        try
        {
            if (file != null)
            {
                return new FileInputStream(file);
            }
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        return new ByteArrayInputStream(data);
    }

    public KeyStore loadKeyStore(char[] password)
        throws FileNotFoundException, ProviderException
    {
        boolean releaseMode = KeyCertInfo.isReleaseMode();
        InputStream ks = null;

        try
        {
            ks = new BufferedInputStream(openStream());
            KeyStore keyStore = KeyStore.getInstance(STRINGS[1]);
            keyStore.load(ks, password);
            return keyStore;
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ProviderException(e.getMessage());
        }
        finally
        {
            if (releaseMode ||
                ks != null)
            {
                try
                {
                    ks.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static KeyStore loadKeyStore(File file,
                                        char[] password)
        throws FileNotFoundException, ProviderException
    {
        return new KeyStoreSource(file).loadKeyStore(password);
    }

    private static final String[] STRINGS;

    static
    {
        String[] strings = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = 14;
        int position = -1;
        int key = 79;
        boolean lastGroup = false;

        // dwie grupy zakodowanych napisów, każda z własnym kluczem
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            strings[count++] = new String(chars).intern();

            position += partLength;
            if (position < encodedLength)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastGroup)
            {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = 9;
            position = -1;
            key = 110;
            lastGroup = true;
        }
        STRINGS = strings;
    }
}
