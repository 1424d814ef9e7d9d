/*
 * Pairs a list of strings with a QuadRecord. Both start null and are stored and returned by
 * reference, so the list is not copied.
 */
package pl.com.galmelix.tsl;

import java.util.List;

public class ValueHolder {
    private List<String> values;
    private QuadRecord info;

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public QuadRecord getInfo() {
        return info;
    }

    public void setInfo(QuadRecord info) {
        this.info = info;
    }
}
