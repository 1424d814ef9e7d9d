/*
 * Warning message bundle that declares no messages, only a shared instance made by Msg.create.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.resources;

import pl.relayonit.messagebinder.I18MessageBoundle;
import pl.relayonit.messagebinder.Msg;

public interface Ostrzezenia extends I18MessageBoundle{

    public static final Ostrzezenia instance = Msg.create(Ostrzezenia.class);

}
