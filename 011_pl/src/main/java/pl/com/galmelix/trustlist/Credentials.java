/*
 * Holds login, password, PIN, key file and slot strings for authentication. Every field starts as
 * an empty string and every setter ignores null, so no getter ever returns null. The five-argument
 * constructor goes through the setters, so a null argument leaves that field empty.
 */
package pl.com.galmelix.trustlist;

public class Credentials {
    private String login="", password="", pin="", keyFile="", slot="";

    public Credentials(String login, String password, String pin, String keyFile, String slot) {
        setLogin(login);
        setPassword(password);
        setPin(pin);
        setKeyFile(keyFile);
        setSlot(slot);
    }

    /**
     * Leaves all five fields as empty strings.
     */
    public Credentials() {
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        if(login!=null)
            this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        if(password!=null)
            this.password = password;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        if(pin!=null)
            this.pin = pin;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(String keyFile) {
        if(keyFile!=null)
            this.keyFile = keyFile;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        if(slot!=null)
            this.slot = slot;
    }
}
