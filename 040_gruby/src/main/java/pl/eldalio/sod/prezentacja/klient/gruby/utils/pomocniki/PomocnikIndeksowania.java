/*
 * Keeps a file-backed index of documents as fixed 514-byte records in one RandomAccessFile, held
 * by a lazily created shared instance. Writers either overwrite a matching record in place or
 * append one and then re-sort the whole file with an on-disk quicksort. The sort keeps the binary
 * search in znajdzIndeks valid; both compare IDs after left-padding the shorter one with zeros.
 * Many operations share the file pointer: znajdzIndeks leaves it on the matching record or at the
 * end, and zapiszDane writes wherever it points. Readers scan records from offset 0, decode the
 * fields into DaneIndeksowe and, on a corrupt length byte, rebuild the index from the document
 * directories.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.Przeindeksowywanie;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 *
 * 514 bytes
 * bajt 0: typ - 1 znak
 * bajt 1: rok okresu sprawozdawczego - 1 znak
 * bajt 2: miesiąc okresu sprawozdawczego - 1 znak
 * bajt 3: długość ID dokumentu - 1 znak
 * bajty 4..43: ID dokumentu - do 40 znaków
 * bajt 44..54: PESEL - 11 znaków lub same NULL
 * bajt 55: numer załącznika - 2 znaki
 * bajt 57: rok wysyłania - 1 znak
 * bajt 58: miesiąc wysyłania - 1 znak
 * bajt 59: dzień wysyłania - 1 znak
 * bajt 60: długość identyfikatora dokumentu nadrzędnego - 1 znak
 * bajty 61..100: identyfikator dokumentu nadrzędnego, 40 znaków lub same NUL
 * bajt 101: wersja wniosku - 1 znak
 * bajty 102..111 NIP - 10 bajtów
 * bajt 112: płeć - 1 znak
 * bajt 113: dlugosc nazwiska: 1 bajt
 * bajty 114..513: nazwisko osoby
 *
 * Jeżeli brak wartości w polu to obsadzamy go NULL'ami
 */

public class PomocnikIndeksowania {


  /**
   * The path is DaneGlobalne.BASE_DIR followed directly by this name; no separator is inserted
   * between them.
   */
  public static final String nazwaPliku = "index.dat";
  /**
   * Every record offset is a record number times this length, and sprawdzIndeks rejects a file
   * whose size is not a whole multiple of it.
   */
  public static final int DLUGOSC_REKORDU = 514;
  public static final int CZAS_TESTU_INDEKSU = 2;

  /**
   * Single shared instance, created by the first dajInstancje call and cleared by destroy.
   */
  private static PomocnikIndeksowania pi = null;
  /**
   * The file pointer of this handle carries position from one call to the next, for example from
   * znajdzIndeks into zapiszDane or usunIndeks.
   */
  private RandomAccessFile raf = null;

  private PomocnikIndeksowania() {
    try {
      // Mode "rwd" creates the file if it is missing and writes each content update synchronously
      // to the storage device. If opening fails, the error is only logged and raf stays null.
      raf = new RandomAccessFile(DaneGlobalne.BASE_DIR + nazwaPliku, "rwd");
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("Blad podczas tworzenia pliku indexu",1,e);
    }
  }

  /**
   * After destroy, the next call opens the file again through a new instance.
   */
  public static PomocnikIndeksowania dajInstancje() {
    if (pi == null)
      pi = new PomocnikIndeksowania();
    return pi;
  }

  /**
   * Closes the file by calling finalize directly, ignores any error from closing, then drops the
   * instance.
   */
  public static void destroy() {
  	if (pi == null) return;
  	try { pi.finalize(); } catch (Throwable e) {}
    pi = null;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    raf.close();
  }

  /**
   * Binary search over records assumed sorted by padded ID. On a match it seeks to the start of
   * that record and returns true. On a miss it seeks to end of file, so a following write appends.
   * On an empty file it returns false without moving the pointer, and a null ID throws.
   */
  private boolean znajdzIndeks(String idDokumentu) throws Exception {
    if (idDokumentu == null)
      throw new Exception();
    try {
      long l = 0, p = raf.length() / DLUGOSC_REKORDU - 1;

      if (p < l) return false;
      long s;
      do {
        s = (l + p) / 2L;
        byte[] bar = dajRekordNr(s);

        // wyszukiwanie binarne
        String s2 = dajIdDokumentuZTablicy(bar);
        String s1 = idDokumentu;

        // Padding makes digit-only IDs compare by numeric value: "9" against "12" becomes "09"
        // against "12", so 9 sorts first, where plain string order would put "12" first.
        while (s1.length() < s2.length())
          s1 = "0" + s1;
        while (s2.length() < s1.length())
          s2 = "0" + s2;
        int cmp = s1.compareTo(s2);

        if (cmp == 0) {
          raf.seek(s * DLUGOSC_REKORDU);
          return true;
        } else {
          // Reached when the range has shrunk to one non-matching record or p has dropped below l.
          // For example, with l=0 and p=1: s=0 and cmp<0 set p=-1; the next pass gives s=(0-1)/2=0
          // again and exits here.
          if (l >= p) {
            raf.seek(raf.length()); //coś poszło nie tak -> uniknięcie wpisania w środek pliku
            return false;
          }
          if (cmp < 0)
            p = s - 1L;
          else
            l = s + 1L;
        }
      } while (true);
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("Blad w wyszukiwaniu indeksu",1,e);
      throw e;
    }
  }

  /**
   * Without dolacz it searches, then writes at the resulting pointer, replacing an existing record
   * in place or appending a new one, and re-sorts only after an append. With dolacz it appends
   * with no search and no sort, so the file stays unsorted until sortowanie runs. Errors are
   * rethrown wrapped.
   */
  public void ustawIndeks(DaneIndeksowe di, boolean dolacz)
      throws Exception {
    if (di == null)
      return;
    try {
      if (!dolacz) {
        boolean znalazl = znajdzIndeks(di.dajIdDokumentu());
        zapiszDane(di);
          if (!znalazl) {
            sortowanie();
          }
      } else { // dopisanie numeru
        raf.seek(raf.length());
        zapiszDane(di);
      }
    } catch (Exception e) {
      throw new Exception(e);
    }
  }
  /**
   * Works like the two-argument version, but an appended record is sorted in only when sortuj is
   * true, and errors are logged instead of thrown. Callers adding many records can pass false and
   * call sortowanie once at the end.
   */
  public void ustawIndeks(DaneIndeksowe di, boolean dolacz, boolean sortuj) {
    try {
      if (di == null)
        return;
      if (!dolacz) {
        boolean znalazl = znajdzIndeks(di.dajIdDokumentu());
        zapiszDane(di);
        if (!znalazl && sortuj) {
          sortowanie();
        }
      } else { // dopisanie numeru
        raf.seek(raf.length());
        zapiszDane(di);
      }
    } catch (Exception e) {
    	DaneGlobalne.dajLogBld().dodajBlad("ustawIndeks",1,e);
    }
  }


  /**
   * dodaje albo ustawia indeks dla wskazanego dokumnetu
   * @param di DaneIndeksowe dla dokumentu
   * @throws Exception
   */
  public void ustawIndeks(DaneIndeksowe di)
      throws Exception {
    try {
      // Delegates with dolacz false: search, then overwrite or append, and sort when the record is
      // new.
      ustawIndeks(di, false);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Reads records in file order from offset 0, decodes each into DaneIndeksowe and hands it to iw.
   * It stops at end of file or as soon as iw.znajdzPlik returns false.
   */
  public void znajdzPlik(IWyszukiwanie iw) {
    try {
      raf.seek(0);
      do {
        if (raf.getFilePointer() >= raf.length()) {
          return;
        }
        byte[] bar = new byte[DLUGOSC_REKORDU];

        raf.read(bar);

        int typ = (int) bar[0];
        int rok = bar[1];
        // Year bytes are unsigned offsets from 2000, so a stored -1 reads as 255 and the range is
        // 2000 to 2255.
        if (rok < 0) rok += 256;
        rok += 2000;

        int mies = (int) bar[2];
        String okresSpr = String.valueOf(mies) + "-" + String.valueOf(rok);

        // Length bytes are signed, so a stored length above 127 reads as negative and this
        // allocation throws NegativeArraySizeException. That exception is caught below and starts
        // a rebuild.
        byte[] b2 = new byte[(int) bar[3]];

        System.arraycopy(bar, 4, b2, 0, bar[3]);
        String idDok = new String(b2, "UTF-8");

        String pesel = null;
        // A zero first byte marks the field as absent; zapiszDane leaves it zeroed unless the
        // PESEL has exactly 11 characters.
        if (bar[44] != 0) {
          b2 = new byte[11];
          System.arraycopy(bar, 44, b2, 0, 11);
          pesel = new String(b2, "UTF-8");
        }
        int nrZalacznikaLo = bar[55];
        if (nrZalacznikaLo < 0) nrZalacznikaLo += 256;
        int nrZalacznikaHi = bar[56];
        if (nrZalacznikaHi < 0) nrZalacznikaHi += 256;
        // The two bytes are little-endian: 300 is stored as 44 and 1 and reads back as 44 + 256*1
        // = 300.
        int nrZalacznika = nrZalacznikaLo + (256 * nrZalacznikaHi);
        int rówys = bar[57];
        if (rówys < 0) rówys += 256;
        rówys += 2000;

        int m_wys = (int) bar[58];
        int d_wys = (int) bar[59];
        String dataWyslania = null;
        // A date is produced only when month and day are both nonzero, each padded to two digits;
        // month 3 and day 7 give "-03-07".
        if (d_wys != 0 && m_wys != 0) {
          String smwys = String.valueOf(m_wys);
          if (smwys.length() < 2) smwys = "0" + smwys;
          String sdwys = String.valueOf(d_wys);
          if (sdwys.length() < 2) sdwys = "0" + sdwys;
          dataWyslania = String.valueOf(rówys) + "-" + smwys + "-" + sdwys;
        }
        String idDokNad = null;
        b2 = new byte[(int) bar[60]];
        // A zero length means no parent document, so idDokNad stays null.
        if (bar[60] > 0) {
          System.arraycopy(bar, 61, b2, 0, bar[60]);
          idDokNad = new String(b2, "UTF-8");
        }
        int wersja = (int) bar[101];
        String nip = null;
        if (bar[102] != 0) {
          b2 = new byte[10];
          System.arraycopy(bar, 102, b2, 0, 10);
          nip = new String(b2, "UTF-8");
        }
        String plec = null;
        if (bar[112] != 0) {
          b2 = new byte[1];
          System.arraycopy(bar, 112, b2, 0, 1);
          plec = new String(b2, "UTF-8");
        }
        int length_nazwisko = (int) bar[113];
        String nazwisko = null;
        if (length_nazwisko != 0) {
          b2 = new byte[length_nazwisko];
          System.arraycopy(bar, 114, b2, 0, length_nazwisko);
          nazwisko = new String(b2, "UTF-8");
        }
        // Always null here, because the record layout has no byte for this value.
        String czyInfdr = null;
        DaneIndeksowe di = new
            DaneIndeksowe(typ, okresSpr, idDok, pesel, nrZalacznika,
                          dataWyslania, idDokNad, wersja,
                          nazwisko, nip, plec, czyInfdr);
        if (!iw.znajdzPlik(di))
          return;
      }
      while(true);
    } catch (ArrayIndexOutOfBoundsException e) {
      // The user is told and the event is logged, then the index is emptied and rebuilt; the scan
      // does not resume.
      DaneGlobalne.dajKomDlg().pokaz("Wymagane jest przebudowanie indeksu.", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
      DaneGlobalne.dajLogBld().loguj("Wymagane jest przebudowanie indeksu.");
      przeindeksowanie();
    } catch (NegativeArraySizeException e) {
      DaneGlobalne.dajKomDlg().pokaz("Wymagane jest przebudowanie indeksu.", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
      DaneGlobalne.dajLogBld().dodajBlad("Wymagane jest przebudowanie indeksu.",0,e);
      przeindeksowanie();
    } catch (Exception e) {
      // Any other failure, including read errors, is only logged, and the scan ends.
      DaneGlobalne.dajLogBld().dodajBlad("Problem z przeszukiwaniem pliku indeksu",1,e);
      DaneGlobalne.dajLogBld().dodajBlad("Problem z przeszukiwaniem pliku indeksu",0,e);
    }
  }

  /**
   * Builds one record and writes it at the current file pointer, so the caller must position the
   * pointer first. It returns without writing when the ID or okresSpr is null, or when okresSpr is
   * not two "-" parts (month-year). It also returns without writing when a non-empty sending date
   * is not three parts (year-month-day). A part that is not a number throws, and the error is
   * rethrown wrapped.
   */
  private void zapiszDane(DaneIndeksowe di)
      throws Exception {
    try {
      if (di == null)
        return;

      String idDokumentu = di.dajIdDokumentu();
      if (idDokumentu == null)
        return;

      String pesel = di.dajPesel();
      String okresSpr = di.dajOkresSpr();

      if (okresSpr == null)
        return;

      StringTokenizer st = new StringTokenizer(okresSpr, "-");
      if (st.countTokens() != 2)
        return;

      int mies = Integer.parseInt(st.nextToken());
      int rok = Integer.parseInt(st.nextToken());

      int nrZalacznika = di.dajNrZalacznika();

      String dataWyslania = di.dajDateWyslania();

      String idDokumentuNad = di.dajIdDokumentuNad();

      byte[] bar = new byte[DLUGOSC_REKORDU];
      for (int i = 0; i < bar.length; i++)
        bar[i] = 0;

      bar[0] = (byte) di.dajTyp();
      // The year is stored as its offset from 2000, and readers add 2000 back.
      bar[1] = (byte) (rok - 2000);
      bar[2] = (byte) mies;
      // Stores the character count of the ID, and exactly that many bytes of its UTF-8 encoding
      // are copied after it.
      bar[3] = (byte) di.dajIdDokumentu().length();

      System.arraycopy(idDokumentu.getBytes("UTF-8"), 0, bar, 4, bar[3]);
      // The PESEL is written only when it has exactly 11 characters; otherwise the bytes stay zero
      // and read back as absent.
      if (pesel != null && pesel.length() == 11)
        System.arraycopy(pesel.getBytes("UTF-8"), 0, bar, 44, 11);

      // Stored low byte first, then high byte. For example, 300 becomes 44 and 1, and bits above
      // the 16th are lost.
      bar[55] = (byte) (nrZalacznika & 0xFF);
      bar[56] = (byte) (nrZalacznika >> 8);


      if (dataWyslania != null && !"".equals(dataWyslania)) {
        st = new StringTokenizer(dataWyslania, "-");
        if (st.countTokens() != 3)
          return;

        int w_rok = Integer.parseInt(st.nextToken());
        int w_mies = Integer.parseInt(st.nextToken());
        int w_dzien = Integer.parseInt(st.nextToken());

        // Written only when a date is given; otherwise the three bytes stay zero and readers
        // report no date.
        bar[57] = (byte) (w_rok - 2000);
        bar[58] = (byte) w_mies;
        bar[59] = (byte) w_dzien;
      }

      if (idDokumentuNad != null) {
        bar[60] = (byte) idDokumentuNad.length();
        System.arraycopy(idDokumentuNad.getBytes("UTF-8"), 0, bar, 61, bar[60]);
      }

      bar[101] = (byte) di.dajWersjeWniosku();
      String nip = di.dajNip();

      if (nip != null && nip.length() == 10)
        System.arraycopy(nip.getBytes("UTF-8"), 0, bar, 102, 10);
      String plec = di.dajPlec();

      if (plec != null && plec.length() == 1)
        System.arraycopy(plec.getBytes("UTF-8"), 0, bar, 112, 1);
      String nazwisko = di.dajNazwisko();
      if (nazwisko != null) {
        byte nazwisko_length = 0;
        // The surname length is counted in encoded UTF-8 bytes, so the copy below covers exactly
        // the bytes that were encoded.
        nazwisko_length = (byte) nazwisko.getBytes("UTF-8").length;
        bar[113] = nazwisko_length;
        System.arraycopy(nazwisko.getBytes("UTF-8"), 0, bar, 114,
                         nazwisko_length);
      }
      raf.length();
      raf.write(bar);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Removes a record by copying the last record into its slot and cutting one record off the end.
   * Order is not restored, so binary searches on this file are unreliable until sortowanie runs.
   */
  public void usunIndeksBezSortowania(String idDokumentu) {
    if (idDokumentu == null)
      return;
    try {
      if (raf.length() < DLUGOSC_REKORDU)
        return;

      // The last record is read before the search, because znajdzIndeks moves the pointer to the
      // target.
      raf.seek(raf.length() - DLUGOSC_REKORDU);
      byte[] bar = new byte[DLUGOSC_REKORDU];
      raf.read(bar);
      // The new size is computed before anything changes.
      long ile = raf.length() - DLUGOSC_REKORDU;

      if (!znajdzIndeks(idDokumentu))
        return;
      // If the target is the last record, the truncation alone removes it. Otherwise the copy
      // overwrites the target, whose start znajdzIndeks left under the pointer.
      if (raf.getFilePointer() < raf.length() - DLUGOSC_REKORDU) {
        raf.write(bar);
      }
      raf.setLength(ile);
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("Problem podczas usuwania indeksu",1,e);
    }
  }
  /**
   * Uses the same swap-with-last removal, then a full sort to restore the order that binary search
   * needs.
   */
  public void usunIndeks(String idDokumentu) {
    if (idDokumentu == null)
      return;
    try {
      if (raf.length() < DLUGOSC_REKORDU)
        return;

      raf.seek(raf.length() - DLUGOSC_REKORDU);
      byte[] bar = new byte[DLUGOSC_REKORDU];
      raf.read(bar);
      long ile = raf.length() - DLUGOSC_REKORDU;

      if (!znajdzIndeks(idDokumentu))
        return;
      if (raf.getFilePointer() < raf.length() - DLUGOSC_REKORDU) {
        raf.write(bar);
      }
      raf.setLength(ile);
      sortowanie();
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("Problem podczas usuwania indeksu",1,e);
    }
  }

  /**
   * Returns the ID held in a raw record. When the length byte is negative it notifies the user,
   * calls PomocnikWniosku.wymusReindeks and returns null; quicksort treats that null as an error.
   */
  private String dajIdDokumentuZTablicy(byte[] bar) {
    try {
      byte[] barTemp = new byte[(int) bar[3]];
      System.arraycopy(bar, 4, barTemp, 0, barTemp.length);
      return new String(barTemp, "UTF-8");
    }
    catch (ArrayIndexOutOfBoundsException e) {
    	DaneGlobalne.dajKomDlg().pokaz("Wymagane jest przebudowanie indeksu.", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
    	DaneGlobalne.dajLogBld().dodajBlad(
          "Wymagane jest przebudowanie indeksu.", 0, e);
    	PomocnikWniosku.wymusReindeks();
    	return null;
    }
    catch (NegativeArraySizeException e) {
    	DaneGlobalne.dajKomDlg().pokaz("Wymagane jest przebudowanie indeksu.", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
    	DaneGlobalne.dajLogBld().dodajBlad(
          "Wymagane jest przebudowanie indeksu.", 0, e);
    	PomocnikWniosku.wymusReindeks();
    	return null;
    }
    catch (Exception e) {
    	DaneGlobalne.dajLogBld().dodajBlad(
          "Problem podczas tworzenia Stringa", 1, e);
    	DaneGlobalne.dajLogBld().dodajBlad(
          "Problem podczas tworzenia Stringa", 0, e);
    	return null;
    }
  }

  /**
   * Collects type 5 records whose parent ID matches idDokumentuGlownego, leaving out idDokumentu
   * itself. The result maps PESEL to the attachment number; a record with no PESEL is left out.
   */
  public Hashtable dajZbiorPeselidlaIdDokumnetuGlownego(String
      idDokumentuGlownego, String idDokumentu) throws Exception {
    // Every record in the file is checked. When two matching records share a PESEL, the later
    // one's number replaces the earlier in the map. A null argument gives an empty map.
    Hashtable zbiorPeseli = new Hashtable();
    if (idDokumentu == null || idDokumentuGlownego == null)
      return zbiorPeseli;
    try {
      raf.seek(0);
      do {
        if (raf.getFilePointer() >= raf.length()) {
          return zbiorPeseli;
        }
        byte[] bar = new byte[DLUGOSC_REKORDU];
        raf.read(bar);
        int typ = (int) bar[0];
        // Inside do-while(true), continue goes straight back to the end-of-file check at the top.
        if (typ != 5) continue;
        String idDokNad = null;
        byte[] b2 = new byte[(int) bar[60]];
        if (bar[60] > 0) {
          System.arraycopy(bar, 61, b2, 0, bar[60]);
          idDokNad = new String(b2, "UTF-8");
        }
        if (idDokNad == null || !idDokNad.equals(idDokumentuGlownego)) continue;
        else {
          b2 = new byte[(int) bar[3]];
          System.arraycopy(bar, 4, b2, 0, bar[3]);
          String idDok = new String(b2, "UTF-8");
          if (idDok.equals(idDokumentu)) continue;
          String pesel = null;
          if (bar[44] != 0) {
            b2 = new byte[11];
            System.arraycopy(bar, 44, b2, 0, 11);
            pesel = new String(b2, "UTF-8");
          }
          int nrZalacznikaLo = bar[55];
          if (nrZalacznikaLo < 0) nrZalacznikaLo += 256;
          int nrZalacznikaHi = bar[56];
          if (nrZalacznikaHi < 0) nrZalacznikaHi += 256;
          int nrZalacznika = nrZalacznikaLo + (256 * nrZalacznikaHi);
          if (pesel != null)
            zbiorPeseli.put(pesel, String.valueOf(nrZalacznika));
        }
      }
      while(true);
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("Problem z przeszukiwaniem pliku indexu",1,e);
      throw new Exception(e);
    }
  }

  /**
   * Collects the ID of every record whose parent ID equals the given one, skipping that document's
   * own record, in file order. A null argument gives an empty vector.
   */
  public Vector dajZbiorIdDlaIdDokumnetuGlownego(String idDokumentuGlownego) throws Exception {
        Vector zbiorId = new Vector();
        if (idDokumentuGlownego == null)
          return zbiorId;
        try {
          raf.seek(0);
          do {
            if (raf.getFilePointer() >= raf.length()) {
              return zbiorId;
            }
            byte[] bar = new byte[DLUGOSC_REKORDU];
            raf.read(bar);
            byte[] b2 = new byte[(int) bar[3]];
            System.arraycopy(bar, 4, b2, 0, bar[3]);
            String idDok = new String(b2, "UTF-8");
            if (idDok.equals(idDokumentuGlownego)) continue;
            else {
                String idDokNad = null;
                b2 = new byte[(int) bar[60]];
                if (bar[60] > 0) {
                  System.arraycopy(bar, 61, b2, 0, bar[60]);
                  idDokNad = new String(b2, "UTF-8");
                }
                if (idDokNad == null || !idDokNad.equals(idDokumentuGlownego)) continue;
                zbiorId.add(idDok);
            }
          }
          while(true);
        } catch (Exception e) {
          DaneGlobalne.dajLogBld().dodajBlad("Problem z przeszukiwaniem pliku indexu",1,e);
          throw new Exception(e);
        }
    }

  /**
   * Seeks to record nr and reads it, leaving the pointer just past it. On an I/O failure it logs
   * and returns null. Bytes the read does not reach stay zero in the new array.
   */
  private byte[] dajRekordNr(long nr) {
    try {
      raf.seek(nr * DLUGOSC_REKORDU);
      byte[] bar = new byte[DLUGOSC_REKORDU];
      raf.read(bar);
      return bar;
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("Problem podczas odczytu rekordu",1,e);
      return null;
    }
  }

  /**
   * Overwrites slot nr; I/O errors are only logged.
   */
  private void zapiszRekordNr(long nr, byte[] bar) {
    try {
      raf.seek(nr * DLUGOSC_REKORDU);
      raf.write(bar);
    } catch (IOException e) {
      DaneGlobalne.dajLogBld().dodajBlad("Problem podczas zapisu rekordu",1,e);
    }
  }

  /**
   * Exchanges two records with four positioned reads and writes on disk.
   */
  private void swap(long i, long j) {
    byte[] bar1 = dajRekordNr(i);
    byte[] bar2 = dajRekordNr(j);
    zapiszRekordNr(i, bar2);
    zapiszRekordNr(j, bar1);
  }

  /**
   * In-place quicksort over records i to j inclusive, compared by padded ID. The middle record is
   * moved to i as the pivot, and each record that compares lower is swapped into the block after
   * i. The pivot then goes to the block's boundary l. Example, IDs 30,10,20: pivot 10, nothing is
   * lower, l=0; then on 30,20 the pivot is 30, 20 is lower, and the result is 10,20,30.
   */
  public void quicksort(long i, long j) throws Exception {
    if (i >= j)
      return;
    swap(i, (i + j) / 2L);
    long l = i;
    for (long k = i + 1; k <= j; k++) {
      byte[] bar1 = dajRekordNr(k);
      byte[] bar2 = dajRekordNr(i);

      // Throws rather than compare a record that could not be read.
      if (bar1 == null || bar2 == null) {
        throw new Exception();
      }

      String s1 = dajIdDokumentuZTablicy(bar1);
      String s2 = dajIdDokumentuZTablicy(bar2);

      // A null ID means a corrupt length byte, already reported by dajIdDokumentuZTablicy, so the
      // sort stops.
      if (s1 == null || s2 == null) {
        throw new Exception();
      }

      while (s1.length() < s2.length())
        s1 = "0" + s1;
      while (s2.length() < s1.length())
        s2 = "0" + s2;

      if (s1.compareTo(s2) < 0)
        swap(++l, k);
    }
    swap(i, l);
    quicksort(i, l - 1L);
    quicksort(l + 1L, j);
  }

  /**
   * Sorts the whole file; on an empty file the range is 0 to -1 and nothing happens. Errors are
   * only logged.
   */
  public void sortowanie() {
    try {
    	long testowa = raf.length() / DLUGOSC_REKORDU - 1;

      quicksort(0, raf.length() / DLUGOSC_REKORDU - 1);
    } catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("Problem podczas sortowania indeksu",1,e);
    }
  }

  /**
   * Returns false when the size is not a whole number of records. With more than one record, it
   * decodes the first czasTestu records and opens each one's document through
   * DaneIndeksowe.dajPlik, returning false when any cannot be opened. Runtime errors from corrupt
   * length bytes are not caught here and reach the caller. An index with zero or one record passes
   * with no file check.
   */
  public boolean sprawdzIndeks(long czasTestu) {
    try {
      long wielkoscIndeksu = raf.length();
      long liczbaDokumentow = wielkoscIndeksu / DLUGOSC_REKORDU;
      long rozmiarKontrolny  = DLUGOSC_REKORDU * liczbaDokumentow;
      if(wielkoscIndeksu != rozmiarKontrolny){
        return false;
      }
      if (liczbaDokumentow>1){
        raf.seek(0);
        byte[] bar;
        byte[] b2;
        for (int i = 0; i < czasTestu; i++) {
          bar = new byte[DLUGOSC_REKORDU];
          raf.read(bar);
          b2 = new byte[(int) bar[60]];
          b2 = new byte[(int) bar[3]];
          System.arraycopy(bar, 4, b2, 0, bar[3]);
          String idDokumentu = new String(b2, "UTF-8");

          String idDokNad = null;
          b2 = new byte[(int) bar[60]];
          if (bar[60] > 0) {
            System.arraycopy(bar, 61, b2, 0, bar[60]);
            idDokNad = new String(b2, "UTF-8");
          }

          int nrZalacznikaLo = bar[55];
          if (nrZalacznikaLo < 0) nrZalacznikaLo += 256;
          int nrZalacznikaHi = bar[56];
          if (nrZalacznikaHi < 0) nrZalacznikaHi += 256;
          int nrZalacznika = nrZalacznikaLo + (256 * nrZalacznikaHi);
          int typ = (int) bar[0];

          String pesel = null;
          if (bar[44] != 0) {
            b2 = new byte[11];

            System.arraycopy(bar, 44, b2, 0, 11);
            pesel = new String(b2, "UTF-8");
          }

          // Unlike znajdzPlik, these bytes are taken as signed and month and day are not
          // zero-padded, so month 3 and day 7 give "-3-7".
          String w_rok = String.valueOf(bar[57] + 2000);
          String w_mies = String.valueOf(bar[58]);
          String w_dzien = String.valueOf(bar[59]);

          String dataWyslania = w_rok + "-" + w_mies + "-" + w_dzien;
          // A zero month and day together mean no sending date.
          if ("0".equals(w_mies) && "0".equals(w_dzien))
          	dataWyslania = null;

          String o_rok = String.valueOf(bar[1] + 2000);
          String o_mies = String.valueOf(bar[2]);

          String okresSpr = o_mies + "-" + o_rok;
          int wersja = bar[101];

          String nip = null;
          if (bar[102] != 0) {
            b2 = new byte[10];

            System.arraycopy(bar, 102, b2, 0, 10);
            nip = new String(b2, "UTF-8");
          }

          String plec = null;
          if (bar[112] != 0) {
            b2 = new byte[1];
            System.arraycopy(bar, 112, b2, 0, 1);
            plec = new String(b2, "UTF-8");
          }

          int length_nazwisko = (int) bar[113];
          String nazwisko = null;
          if (length_nazwisko != 0) {
            b2 = new byte[length_nazwisko];
            System.arraycopy(bar, 114, b2, 0, length_nazwisko);
            nazwisko = new String(b2, "UTF-8");
          }

          String czyInfdr = null;
          DaneIndeksowe di = new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania,
                                               idDokNad, wersja, nazwisko,nip,plec,czyInfdr);
          // sprawdzenie, czy plik dokumentu istnieje
          FileInputStream fis = new FileInputStream(di.dajPlik());
        } 
      }
      return true;
    }
    catch (IOException e1) {
      return false;
    }
  }

  public void przeindeksowanie() {
  	// Counts the files in the working directory plus those in every subdirectory of the sent
  	// directory. It then empties the index and creates Przeindeksowywanie with the applet frame as
  	// owner, this helper and that count. Subdirectories whose listing is null are skipped.
  	int ilePlikow = PomocnikWniosku.dajKatalogRoboczy().list().length;
  	File [] katalogi = PomocnikWniosku.dajKatalogWyslane().listFiles();
  	for (int i = 0; i < katalogi.length; i++) {
  		String [] pliki = katalogi[i].list();
      if (pliki != null) ilePlikow += pliki.length;
  	}
    try { raf.setLength(0); new Przeindeksowywanie(DaneGlobalne.ramkaAppleta,
                                       this, ilePlikow); }
    catch (Exception e) {
        DaneGlobalne.dajLogBld().dodajBlad("Problem podczas przebudowywania indeksu",1,e);
    }
  }

  public void przeindeksowanie(JDialog owner) {
    // Same as the other overload, but with the given dialog as owner.
    int ilePlikow = PomocnikWniosku.dajKatalogRoboczy().list().length;
	File [] katalogi = PomocnikWniosku.dajKatalogWyslane().listFiles();
	for (int i = 0; i < katalogi.length; i++) {
		String [] pliki = katalogi[i].list();
		if (pliki != null) ilePlikow += pliki.length;
	}
    try { raf.setLength(0); new Przeindeksowywanie(owner,
                                       this, ilePlikow); }
    catch (Exception e) {
        DaneGlobalne.dajLogBld().dodajBlad("Problem podczas przebudowywania indeksu",1,e);
    }
  }

  /**
   * A linear scan, not a binary search, for the first record whose ID equals the argument exactly,
   * with no padding. Fields are decoded as in sprawdzIndeks. It returns null when nothing matches
   * or the argument is null; errors are logged and rethrown wrapped.
   */
  public DaneIndeksowe dajDaneIndeksowe(String idDokumentu)throws Exception {
  	 if (idDokumentu == null)
        return null;
     try {
         raf.seek(0);
         do {
           if (raf.getFilePointer() >= raf.length()) {
             return null;
           }
           byte[] bar = new byte[DLUGOSC_REKORDU];
           raf.read(bar);
           byte[] b2 = new byte[(int) bar[60]];
           b2 = new byte[(int) bar[3]];
           System.arraycopy(bar, 4, b2, 0, bar[3]);
           String idDok = new String(b2, "UTF-8");
           if (!idDok.equals(idDokumentu)) continue;
           String idDokNad = null;
           b2 = new byte[(int) bar[60]];
           if (bar[60] > 0) {
             System.arraycopy(bar, 61, b2, 0, bar[60]);
             idDokNad = new String(b2, "UTF-8");
           }

           int nrZalacznikaLo = bar[55];
           if (nrZalacznikaLo < 0) nrZalacznikaLo += 256;
           int nrZalacznikaHi = bar[56];
           if (nrZalacznikaHi < 0) nrZalacznikaHi += 256;
           int nrZalacznika = nrZalacznikaLo + (256 * nrZalacznikaHi);
           int typ = (int) bar[0];

           String pesel = null;
           if (bar[44] != 0) {
             b2 = new byte[11];

             System.arraycopy(bar, 44, b2, 0, 11);
             pesel = new String(b2, "UTF-8");
           }

           String w_rok = String.valueOf(bar[57] + 2000);
           String w_mies = String.valueOf(bar[58]);
           String w_dzien = String.valueOf(bar[59]);

           String dataWyslania = w_rok + "-" + w_mies + "-" + w_dzien;
           if ("0".equals(w_mies) && "0".equals(w_dzien))
           	dataWyslania = null;

           String o_rok = String.valueOf(bar[1] + 2000);
           String o_mies = String.valueOf(bar[2]);

           String okresSpr = o_mies + "-" + o_rok;
           int wersja = bar[101];

           String nip = null;
           if (bar[102] != 0) {
             b2 = new byte[10];

             System.arraycopy(bar, 102, b2, 0, 10);
             nip = new String(b2, "UTF-8");
           }

           String plec = null;
           if (bar[112] != 0) {
             b2 = new byte[1];
             System.arraycopy(bar, 112, b2, 0, 1);
             plec = new String(b2, "UTF-8");
           }

           int length_nazwisko = (int) bar[113];
           String nazwisko = null;
           if (length_nazwisko != 0) {
             b2 = new byte[length_nazwisko];
             System.arraycopy(bar, 114, b2, 0, length_nazwisko);
             nazwisko = new String(b2, "UTF-8");
           }

           String czyInfdr = null;
           // The argument is passed back as the ID because it equals the stored one.
           return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika,
           	dataWyslania, idDokNad, wersja, nazwisko,nip,plec,czyInfdr);
         }
         while(true);
       } catch (Exception e) {
         DaneGlobalne.dajLogBld().dodajBlad("Problem z przeszukiwaniem pliku indexu",1,e);
         throw new Exception(e);
       }
  }
}
