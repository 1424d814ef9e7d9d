/*
 * Holds the outcome of importing an XML document: the parsed DOM, the source file path, a vector
 * of faulty attachments and two error collections. BledyXSD groups schema findings by position
 * into errors, fatal errors and warnings. BledyWalidacji holds rule-check failures with a value
 * and an XPath. All collections are created in the constructors and returned by reference, so
 * callers fill them through dodajWpis on the returned objects. poprawny adds up all four counts
 * and reports success only when the total is zero.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.util.Vector;

import org.w3c.dom.Document;

public class ZaimportowanyDokument {
    /**
     * Static itself, but its nested classes are inner classes, so each ListaNiezgodnosci belongs
     * to the BledyXSD instance that created it.
     */
    public static class BledyXSD {
        public class ListaNiezgodnosci {
            public class Niezgodnosc {
                private int kolumna = 0;
                private int wiersz = 0;
                private String komunikat = null;
                public Niezgodnosc(int kolumna, int wiersz, String komunikat)
                {
                    this.kolumna = kolumna;
                    this.wiersz = wiersz;
                    this.komunikat = komunikat;
                }
                public int dajKolumne()
                {
                    return kolumna;
                }
                public int dajWiersz()
                {
                    return wiersz;
                }
                public String dajKomunikat()
                {
                    return komunikat;
                }
            }

            /**
             * Package-visible raw Vector. dajWpis casts every element to Niezgodnosc, so anything
             * else added directly would fail there.
             */
            Vector lista = null;
            public ListaNiezgodnosci()
            {
                lista = new Vector();
            }

            public void wyczysc()
            {
                lista.clear();
            }

            public void dodajWpis(int kolumna, int wiersz, String komunikat)
            {
                Niezgodnosc n = new Niezgodnosc(kolumna, wiersz, komunikat);
                lista.add(n);
            }

            public int ileWpisow()
            {
                return lista.size();
            }

            /**
             * Out-of-range indexes give null instead of throwing. With 2 entries, 0 and 1 return
             * entries, while 2 and -1 return null.
             */
            public Niezgodnosc dajWpis(int nr)
            {
                if(nr >= ileWpisow())
                    return null;
                if(nr < 0)
                    return null;
                return (Niezgodnosc) lista.get(nr);
            }
        }

        private ListaNiezgodnosci bledy = null;
        private ListaNiezgodnosci bledyFatalne = null;
        private ListaNiezgodnosci ostrzezenia = null;

        public BledyXSD()
        {
            bledy = new ListaNiezgodnosci();
            bledyFatalne = new ListaNiezgodnosci();
            ostrzezenia = new ListaNiezgodnosci();
        }

        public ListaNiezgodnosci dajBledy()
        {
            return bledy;
        }

        public ListaNiezgodnosci dajBledyFatalne()
        {
            return bledyFatalne;
        }

        public ListaNiezgodnosci dajOstrzezenia()
        {
            return ostrzezenia;
        }
    }

    /**
     * A non-static inner class, so it can only be created from a ZaimportowanyDokument instance,
     * as the constructor does.
     */
    public class BledyWalidacji {
        public class BladWalidacji {
            private String wartosc = null;
            private String xpath = null;
            private String komunikat = null;
            public BladWalidacji(String wartosc, String xpath, String komunikat)
            {
                this.wartosc = wartosc;
                this.xpath = xpath;
                this.komunikat = komunikat;
            }
            /**
             * Leaves the value and XPath null; used when the error has no location in the
             * document.
             */
            public BladWalidacji(String komunikat)
            {
                this.komunikat = komunikat;
            }
            public String dajWartosc()
            {
                return wartosc;
            }
            public String dajXPath()
            {
                return xpath;
            }
            public String dajKomunikat()
            {
                return komunikat;
            }
        }

        Vector lista = null;
        public BledyWalidacji()
        {
            lista = new Vector();
        }

        public void wyczysc()
        {
            lista.clear();
        }

        public void dodajWpis(String wartosc, String xpath, String komunikat)
        {
            BladWalidacji n = null;
            // Only an exactly empty XPath discards the value. dodajWpis("5", "", "msg") stores
            // null for both the value and the XPath. A null XPath takes the three-argument branch
            // and keeps both.
            if("".equals(xpath))
                n = new BladWalidacji(komunikat);
            else
                n = new BladWalidacji(wartosc, xpath, komunikat);
            lista.add(n);
        }

        public int ileWpisow()
        {
            return lista.size();
        }

        /**
         * Same bounds rule as the XSD list: an index outside 0 to ileWpisow() - 1 returns null.
         */
        public BladWalidacji dajWpis(int nr)
        {
            if(nr >= ileWpisow())
                return null;
            if(nr < 0)
                return null;
            return (BladWalidacji) lista.get(nr);
        }
    }

    /**
     * Null until ustawBledneZalaczniki is called; dajZalaczniki returns the stored vector itself.
     */
    private Vector zalaczniki = null;       // Lista błędnych załączników
    private String plik = null;             // Plik źródłowy
    private Document document = null;       // Dokument XML
    private BledyXSD bledyXSD = null;       // Lista wykrytych błędów walidacji xsd
    private BledyWalidacji bledyWalidacji = null; // Lista wykrytych błędów walidacji regułami
    public ZaimportowanyDokument()
    {
        bledyXSD = new BledyXSD();
        bledyWalidacji = new BledyWalidacji();
    }

    public BledyXSD dajBledyXSD()
    {
        return bledyXSD;
    }

    public BledyWalidacji dajBledyWalidacji()
    {
        return bledyWalidacji;
    }

    public void ustawDokument(Document doc)
    {
        document = doc;
    }

    public Document dajDokument()
    {
        return document;
    }

    public boolean poprawny()
    {
        // Warnings count too. A document whose only finding is one XSD warning sums to 1 and is
        // not correct.
        return 0 == dajBledyWalidacji().ileWpisow() + dajBledyXSD().dajBledy().ileWpisow() + dajBledyXSD().dajBledyFatalne().ileWpisow() + dajBledyXSD().dajOstrzezenia().ileWpisow();
    }

    public void ustawPlik(String plik)
    {
        this.plik = plik;
    }

    public void ustawBledneZalaczniki( Vector zalacznikiBlad)
    {
        zalaczniki = zalacznikiBlad;
    }

    public String dajPlik()
    {
        return plik;
    }

    public Vector dajZalaczniki()
    {
        return zalaczniki;
    }
}
