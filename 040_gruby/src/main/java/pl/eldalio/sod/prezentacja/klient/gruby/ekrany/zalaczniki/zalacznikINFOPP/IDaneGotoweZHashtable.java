/*
 * Abstract IDaneGotowe base carrying a public string-to-string Hashtable, either a new empty one
 * or the caller's own table, stored by reference.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IDaneGotowe;

public abstract class IDaneGotoweZHashtable implements IDaneGotowe {
    public Hashtable<String, String> hash;

    public IDaneGotoweZHashtable() {
        this.hash = new Hashtable<String, String>();
    }

    public IDaneGotoweZHashtable(Hashtable<String, String> hash) {
        this.hash = hash;
    }
}
