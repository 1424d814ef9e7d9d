package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JDialog;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikWydrukowPDFFile
{
	public static String[][] tagiINFUA ={
	    {"$1","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
	    {"$2","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"},
	    {"$3","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"},
	    {"$4","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon"},
	    {"$5a","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@skroconaNazwa"},
	    {"$5b","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1"},
	    {"$5c","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko"},
	    {"$6","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy"},
	    {"$7","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc"},
	    {"$8","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica"},
	    {"$9","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu"},
	    {"$10","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu"},

 	    {"$OS11M","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
	    {"$OS11R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
	    {"$C12","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
	    {"$13","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaOsob"},

	    {"$14a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@imie"},
	    {"$14b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@nazwisko"},
	    {"$14c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pesel"},
	    {"$H15","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopZnaczny"},
	    {"$H16","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopUmiarkowany"},
	    {"$H17","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopLekki"},
	    {"$H18","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopBrak"},
	    {"$C19","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@infUAStatus"},
	    {"$21","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracEmerytalne"},
	    {"$22","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracWypadkowe"},

	    {"$23a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@imie"},
	    {"$23b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@nazwisko"},
	    {"$23c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pesel"},
	    {"$H24","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopZnaczny"},
	    {"$H25","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopUmiarkowany"},
	    {"$H26","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopLekki"},
	    {"$H27","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopBrak"},
	    {"$C28","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@infUAStatus"},
	    {"$30","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracEmerytalne"},
	    {"$31","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracWypadkowe"},

	    {"$32a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@imie"},
	    {"$32b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@nazwisko"},
	    {"$32c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pesel"},
	    {"$H33","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopZnaczny"},
	    {"$H34","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopUmiarkowany"},
	    {"$H35","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopLekki"},
	    {"$H36","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopBrak"},
	    {"$C37","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@infUAStatus"},
	    {"$39","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracEmerytalne"},
	    {"$40","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracWypadkowe"},

	    {"$41a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@imie"},
	    {"$41b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@nazwisko"},
	    {"$41c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pesel"},
	    {"$H42","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopZnaczny"},
	    {"$H43","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopUmiarkowany"},
	    {"$H44","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopLekki"},
	    {"$H45","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopBrak"},
	    {"$C46","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@infUAStatus"},
	    {"$48","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracEmerytalne"},
	    {"$49","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracWypadkowe"},

	    {"$50a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@imie"},
	    {"$50b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@nazwisko"},
	    {"$50c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pesel"},
	    {"$H51","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopZnaczny"},
	    {"$H52","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopUmiarkowany"},
	    {"$H53","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopLekki"},
	    {"$H54","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopBrak"},
	    {"$C55","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@infUAStatus"},
	    {"$57","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracEmerytalne"},
	    {"$58","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracWypadkowe"},

	    {"$59a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@imie"},
	    {"$59b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@nazwisko"},
	    {"$59c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pesel"},
	    {"$H60","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopZnaczny"},
	    {"$H61","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopUmiarkowany"},
	    {"$H62","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopLekki"},
	    {"$H63","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopBrak"},
	    {"$C64","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@infUAStatus"},
	    {"$66","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracEmerytalne"},
	    {"$67","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracWypadkowe"},

	    {"$68a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@imie"},
	    {"$68b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@nazwisko"},
	    {"$68c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pesel"},
	    {"$H69","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopZnaczny"},
	    {"$H70","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopUmiarkowany"},
	    {"$H71","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopLekki"},
	    {"$H72","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopBrak"},
	    {"$C73","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@infUAStatus"},
	    {"$75","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracEmerytalne"},
	    {"$76","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracWypadkowe"},

	    {"$77a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@imie"},
	    {"$77b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@nazwisko"},
	    {"$77c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pesel"},
	    {"$H78","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopZnaczny"},
	    {"$H79","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopUmiarkowany"},
	    {"$H80","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopLekki"},
	    {"$H81","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopBrak"},
	    {"$C82","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@infUAStatus"},
	    {"$84","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracEmerytalne"},
	    {"$85","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracWypadkowe"},

	    {"$H861","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal"},
	    {"$H862","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal"},
	    {"$H863","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR"},
	    {"$86b","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota"},
	    {"$86b2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR"},
	    {"$86c","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota"},
	    {"$86c2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR"},

	    {"$87","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/@razem"},

	    {"$88","/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty"},

	    {"$89","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},

	    {"$90","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}
	 };
	 public static String[][] tagiINFUG ={
		    {"$1","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
		    {"$2","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"},
		    {"$3","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"},
		    {"$4","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon"},
		    {"$5a","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1"},
		    {"$5b","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko"},
		    {"$5c","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwaSkrocona"},
		    {"$6","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy"},
		    {"$7","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc"},
		    {"$8","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica"},
		    {"$9","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu"},
		    {"$10","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu"},

	 	    {"$OS11M","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		    {"$OS11R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		    {"$C12","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},

		    {"$13","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@okres"},
		    {"$14","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ogolem"},
		    {"$15","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"},
		    {"$16","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"},
		    {"$17","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"},

		    {"$18","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podstawa"},
		    {"$19","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracEmerytalne"},
		    {"$20","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracRentowe"},
		    {"$21","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@razem"},

		    {"$H221","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal"},
		    {"$H222","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal"},
		    {"$22b","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota"},
		    {"$22b2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR"},
		    {"$H223","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR"},
		    {"$22c","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota"},
		    {"$22c2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR"},

		    {"$23","/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty"},

		    {"$24","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},

		    {"$25","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}
		 };

  


    private static final int BUFOR = 4192;



    /**
	 * Metoda rozpoczyna tworzenie wersji wydruku dokumentu dla PDF
	*/
	public static void przygotowanieWydrukow(JDialog jdlg, String idDokumentu, String katalogDocelowyWydruku)
	{
		new GenerowanieWydrukowPDFFile(jdlg, idDokumentu, katalogDocelowyWydruku, jdlg);
	}

	public static void przygotowanieWydruku(String idDokumentu, String katalogDocelowyWydruku, boolean pojedynczyWydruk)
	{
		new GenerowanieWydrukowPDFFile(DaneGlobalne.ramkaAppleta, idDokumentu, katalogDocelowyWydruku, pojedynczyWydruk, null);
	}
	
	/**
	 * wersja dla wywolania drukowania PDF tylko pojedynczego wniosku
	 */
	public static void przygotowanieWydruku(String idDokumentu, String katalogDocelowyWydruku)
	{
		new GenerowanieWydrukowPDFFile(DaneGlobalne.ramkaAppleta, idDokumentu, katalogDocelowyWydruku, true, null);
	}
	
    

    public static String dajWersjeSlownika(Document docXML, String nazwaSlownika) 
    {
        // najpierw dajemy liste slownikow
        NodeList slowniki = docXML.getElementsByTagName("slownik");
        for(int j = 0; j < slowniki.getLength(); j++) 
        {
            Node slownik = slowniki.item(j);
            
            NamedNodeMap attr = slownik.getAttributes();
            String n = attr.getNamedItem("nazwa").getNodeValue();
            if(n.equals(nazwaSlownika)) 
            {
               return attr.getNamedItem("wersja").getNodeValue();
            }
		}
        
        return null;
    }
    
    
    
    /**
     * pobiera najwyzszy numer wersji slownika z lokalnego pliku
     * @return - null jak slownika nie ma
     */
    public static String dajWersjeSlownikaLok(String nazwaSlownika)
    {
        Document docXML = null;
        try
        {
            InputStream in = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR+"slowniki/"+nazwaSlownika+".xml"));
            DOMParser parser = new DOMParser();
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse( new InputSource(in));
                  
            docXML = parser.getDocument();
            in.close(); 
        }
        catch (Exception e)
        {
            DaneGlobalne.dajLogBld().dodajBlad( null, 1, e, true);
        }
        
        if (docXML == null)
        {
            return null;
        }
        
        NodeList wersje = docXML.getElementsByTagName("wersja");
        if( wersje.getLength() == 0)
        {
            //nie ma slownika
            return null;
        }
        else
        {
            int ostatnia = 0;
            for(int i = 0; i < wersje.getLength(); i++)
            {
                Node wersja= wersje.item(i);
                NamedNodeMap wersjAtr = wersja.getAttributes();
                int nrWersji = Integer.parseInt(wersjAtr.getNamedItem("nrWersji").getNodeValue()); 
                if( nrWersji > ostatnia)
                {
                    ostatnia = nrWersji;
                }
            }
            
            return String.valueOf( ostatnia);
        }
    }
}
