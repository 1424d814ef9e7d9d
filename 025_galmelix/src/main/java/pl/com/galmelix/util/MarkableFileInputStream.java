package pl.com.galmelix.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>Klasa <tt>MarkableFileInputStream</tt>, bêd¹ca rozszerzeniem
 * klasy {@link FileInputStream}, obs³uguje operacje <tt>mark</tt>
 * i <tt>reset</tt>.</p>
 * 
 * <p>Znacznik pliku odpowiada bie¿¹cej pozycji w obiekcie
 * <tt>FileInputStream</tt>. Operacja <tt>mark</tt> wi¹¿e ze
 * strumieniem wartoœæ <tt>readlimit</tt>. Liczba bajtów, które mog¹
 * zostaæ odczytane przed umieszczeniem kolejnego znacznika jest równa
 * tej wartoœci.</p>
 * 
 * <p>Wykonanie operacji <tt>reset</tt> powoduje przestawienie
 * bie¿¹cej pozycji strumienia na pozycjê wyznaczon¹ przez ostatni
 * znacznik pliku (jeœli odczyt z pliku nie przekroczy wartoœci
 * <tt>readlimit</tt>).</p>
 * 
 */
public class MarkableFileInputStream extends FileInputStream {
    /**
     * <p>Bie¿¹ca pozycja w strumieniu.</p>
     */
    private long position = 0;

    /**
     * <p>Pozycja w strumieniu, dla której umieszczony zosta³ znacznik
     * pliku.</p>
     */
    private long markPosition = 0;

    /**
     * <p>Liczba bajtów, które mog¹ zostaæ odczytane ze strumienia
     * przed wymazaniem znacznika pliku.</p>
     */
    private int markLimit = 0;

    /**
     * <p>Konstruuje obiekt <tt>MarkableFileInputStream</tt> z pe³n¹
     * nazw¹ pliku podan¹ w parametrze <tt>fileName</tt>.</p>
     *
     * @param fileName pe³na nazwa pliku.
     * 
     * @exception FileNotFoundException gdy dany plik nie istnieje.
     */
    public MarkableFileInputStream(String fileName)
        throws FileNotFoundException {
        super(fileName);
    }

    /**
     * <p>Konstruuje obiekt <tt>MarkableFileInputStream</tt> dla
     * pliku podanego w parametrze <tt>file</tt>.</p>
     *
     * @param file obiekt <tt>File</tt>, który ma zostaæ otwarty celem
     * odczytu.
     * 
     * @exception FileNotFoundException gdy dany plik nie istnieje.
     */
    public MarkableFileInputStream(File file)
        throws FileNotFoundException {
        super(file);
    }

    /**
     * <p>Konstruuje obiekt <tt>MarkableFileInputStream</tt> dla
     * deskryptora podanego w parametrze <tt>fdObj</tt>.</p>
     *
     * @param fdObj obiekt <tt>FileDescriptor</tt>, który ma zostaæ
     * otwarty celem odczytu.
     */
    public MarkableFileInputStream(FileDescriptor fdObj) {
        super(fdObj);
    }

    /**
     * <p>Umieszcza znacznik pliku na bie¿¹cej pozycji w strumieniu
     * wejœciowym. Metoda ta wi¹¿e ze strumieniem wartoœæ
     * <tt>readlimit</tt>. Liczba bajtów, które mog¹ zostaæ odczytane
     * przed umieszczeniem kolejnego znacznika jest równa tej
     * wartoœci.</p>
     * 
     * @param readlimit liczba bajtów, które mog¹ zostaæ odczytane ze
     * strumienia przed wymazaniem znacznika pliku.
     */
    public synchronized void mark(int readlimit) {
        markPosition = position;
        markLimit = readlimit;
    }

    /**
     * <p>Zawsze zwraca true.</p>
     * 
     * @return wartoœæ typu <tt>boolean</tt>.
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * <p>Odczytuje nastêpny bajt danych ze strumienia wejœciowego.
     * Zwiêksza bie¿¹c¹ pozycjê strumienia o 1.</p>
     * 
     * @return nastêpny bajt danych ze strumienia wejœciowego, je¿eli
     * mo¿liwy jest jego natychmiastowy odczyt lub -1, je¿eli
     * przekazano ju¿ wszystkie dane strumienia.
     * 
     * @exception IOException gdy pojawi³ siê b³¹d wejœcia/wyjœcia.
     */
    public int read() throws IOException {
        int readResult = super.read();
        if (readResult >= 0) {
            ++position;
        }
        
        if ((markLimit > 0) && 
            (markPosition + markLimit < position)) {
            markPosition = 0;
            markLimit = -1;
        }
        
        return readResult;
    }
    
    /**
     * <p>Odczytuje bajty z tego strumienia do tablicy
     * <tt>data</tt>. Zwiêksza bie¿¹c¹ pozycjê strumienia o liczbê
     * odczytanych bajtów.</p>
     * 
     * <p>Równie¿ je¿eli tablica <tt>data</tt> ma d³ugoœæ
     * <tt>length</tt>, to w przypadku, gdy dostêpne jest
     * <tt>length</tt> bajtów danych ze strumienia, wszystkie zostan¹
     * odczytane. W przeciwnym wypadku przekazanych zostaje <tt>k</tt>
     * bajtów, gdzie <tt>k</tt> jest dostêpn¹ liczb¹ bajtów.</p>
     * 
     * @param data tablica, do której ma zostaæ zapisana przeczytana
     * z zasobu sekwencja bajtów.
     * 
     * @return liczba przechowanych w tablicy <tt>data</tt> bajtów
     * lub -1, je¿eli dotarto do koñca pliku.
     *
     * @exception IOException gdy pojawi³ siê b³¹d wejœcia/wyjœcia.
     */
    public int read(byte[] data) throws IOException {
        int readResult = super.read(data);
        if (readResult > 0) {
            position += readResult;
        }

        if ((markLimit > 0) && 
            (markPosition + markLimit < position)) {
            markPosition = 0;
            markLimit = -1;
        }
        
        return readResult;
    }
    
    /**
     * <p>Odczytuje bajty z tego strumienia do tablicy
     * <tt>data</tt>. Zwiêksza bie¿¹c¹ pozycjê strumienia o liczbê
     * odczytanych bajtów.</p>
     * 
     * <p>Parametrem <tt>offset</tt> ustawia siê pozycjê w tablicy
     * <tt>data</tt>, od której rozpoczyna siê zapis przeczytanych
     * danych, a parametrem <tt>length</tt> definiuje siê liczbê
     * maksymalnie odczytywanych bajtów.</p>
     * 
     * @param data tablica, do której ma zostaæ zapisana przeczytana
     * z zasobu sekwencja bajtów.
     *
     * @param offset pozycja, od której rozpocz¹æ zapis danych.
     *
     * @param length liczba odczytywanych bajtów.
     * 
     * @return liczba przechowanych w tablicy <tt>data</tt> bajtów
     * lub -1 je¿eli dotarto do koñca pliku.
     *
     * @exception IOException gdy pojawi³ siê b³¹d wejœcia/wyjœcia.
     */
    public int read(byte[] data, int offset, int length)
    	throws IOException {
        int readResult = super.read(data, offset, length);
        if (readResult > 0) {
            position += readResult;
        }

        if ((markLimit > 0) && 
            (markPosition + markLimit < position)) {
            markPosition = 0;
            markLimit = -1;
        }

        return readResult;
    }

    /**
     * <p>Przestawia wskaŸnik pliku na pozycjê wyznaczon¹ przez
     * ostatnio umieszczony znacznik (jeœli odczyt z pliku nie
     * przekroczy wartoœci <tt>readlimit</tt>). Jeœli nie odbywa³a siê
     * ¿adna operacja mark, to reset przerzuca wskaŸnik pliku na jego
     * pocz¹tek.</p>
     * 
     * @exception IOException gdy pojawi³ siê b³¹d wejœcia/wyjœcia.
     */
    public synchronized void reset() throws IOException {
        getChannel().position(markPosition);
        position = markPosition;
    }
}
