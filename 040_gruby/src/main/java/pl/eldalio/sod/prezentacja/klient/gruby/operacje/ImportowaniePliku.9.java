package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import javax.swing.JDialog;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class ImportowaniePliku extends JDialog {
    
    // ilosc plikow
    private int ilePlikow = 0; 
    private boolean ok = false;

    // buduje raport bledow dokumentu i jego zalacznikow (najwyzej 20 zalacznikow)
    private String dodajBledy(ZaimportowanyDokument zdok, String prefix)
    {
        String raport = prefix + zdok.dajPlik() + "\n";
        // XSD entries take precedence: validation errors are reported only when the document has
        // no XSD errors, fatal errors or warnings at all.
        if ((zdok.dajBledyXSD().dajBledy().ileWpisow() + zdok.dajBledyXSD().dajBledyFatalne().ileWpisow() + zdok.dajBledyXSD().dajOstrzezenia().ileWpisow()) > 0) {
            ZaimportowanyDokument.BledyXSD.ListaNiezgodnosci ln = null;
            ln = zdok.dajBledyXSD().dajBledy();
            for (int j = 0; j < ln.ileWpisow(); j++) {
                raport += prefix + "  " + ln.dajWpis(j).dajKomunikat() + "\n";
            }
            ln = zdok.dajBledyXSD().dajBledyFatalne();
            for (int j = 0; j < ln.ileWpisow(); j++) {
                raport += prefix + "  " + ln.dajWpis(j).dajKomunikat() + "\n";
            }
            ln = zdok.dajBledyXSD().dajOstrzezenia();
            for (int j = 0; j < ln.ileWpisow(); j++) {
                raport += prefix + "  " + ln.dajWpis(j).dajKomunikat() + "\n";
            }
        } else {
            ZaimportowanyDokument.BledyWalidacji bw = null;
            bw = zdok.dajBledyWalidacji();
            for (int j = 0; j < bw.ileWpisow(); j++) {
                raport += prefix + "  " + bw.dajWpis(j).dajKomunikat();
                if (bw.dajWpis(j).dajXPath() != null)
                    raport += ", xpath=" + bw.dajWpis(j).dajXPath();
                raport += "\n";
            }
        }
        if (zdok.dajZalaczniki() != null) {
            int ileZal = zdok.dajZalaczniki().size();
            if (ileZal > 20) ileZal = 20;
            for (int i = 0; i < ileZal; i++) {
                // Each nesting level indents by two more spaces, and the same 20-attachment cap
                // applies again at every level.
                raport += dodajBledy((ZaimportowanyDokument)zdok.dajZalaczniki().get(i), prefix + "  ");
            }
            // Attachments past the first 20 are only counted. For example, 25 attachments give 20
            // nested reports and a "+ 5" line.
            int ileZostalo = zdok.dajZalaczniki().size() - ileZal;
            if(ileZostalo > 0)
                raport += "\n+ " + ileZostalo + " b\u0142ed\u00f3w...\n";
        }
        // The trailing blank line separates sibling reports.
        return raport + "\n";
    }

    // zwraca wynik operacji
    public boolean jestOK() { return ok; }

    // zwraca ilosc plikow
    public int dajIloscPlikow() { return ilePlikow; }
    
    // rekurencyjnie przechodzi po drzewie wezlow, czysci wezly tekstowe z samych bialych znakow i loguje wezly
    void doSomethingWithAll(NodeList nodeList) {
        for (int i=0; i<nodeList.getLength(); i++) {
            Node childNode = nodeList.item(i);
            // wezel tekstowy zawierajacy same biale znaki jest czyszczony
            if("#text".equals(childNode.getNodeName())) {
                String content = childNode.getTextContent();
                // This strips all whitespace only to test emptiness. Text nodes with any other
                // character keep their content unchanged.
                content = content.replaceAll("\\s", "");
                if (content.length() == 0) {
                    // The whitespace-only node stays in the tree with empty text rather than being
                    // removed.
                    childNode.setTextContent("");
                }
            }
            DaneGlobalne.dajLogBld().loguj("xxxxx");
            // getNodeValue is null for element nodes, so those log as "name:null".
            DaneGlobalne.dajLogBld().loguj("child: nazwa:value " + childNode.getNodeName() + ":" + childNode.getNodeValue());
            DaneGlobalne.dajLogBld().loguj("yyyyyy");
            NodeList children = childNode.getChildNodes();
            if (children != null) {
                doSomethingWithAll(children);
            }
        }
    }

}
