/*
 * Extra request data kept in a Hashtable, with index constants that select XPath strings from
 * elementy.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.util.Hashtable;

/**
 * Dane dodatkowe wniosku.
 */
public class DaneDodatkowe extends Hashtable {

    /**
     * Position in elementy, so 0 selects the dataWplywu attribute path.
     */
    public static final int DATA_WPLYWU = 0;

    public static final String [] elementy={
        "/wniosek/pytanie/parametry/dokument/@dataWplywu"
    };
}
