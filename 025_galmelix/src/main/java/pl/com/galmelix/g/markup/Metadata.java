package pl.com.galmelix.g.markup;

import java.io.Serializable;

/**
 * Serializable holder for descriptive fields of an item: a priority that defaults to -1 and seven
 * string fields that default to null. The constructors fill a priority, a group and category pair,
 * or both. The single-string constructor and setValue store their argument in value, not in label
 * or hint, so getLabel and getHint return null until their own setters run.
 */
public class Metadata implements Serializable {

    private static final long serialVersionUID = 5115987947365873657L;

    private int priority = -1;

    private String label = null;

    private String value = null;

    private String hint = null;

    private String note = null;

    private String summary = null;

    private String group = null;

    private String category = null;

    public Metadata() {

    }

    public Metadata(int priority) {
        this.priority = priority;
    }

    /**
     * Stores the argument as value, and the label is left null.
     */
    public Metadata(String label) {
        this.value = label;
    }

    /**
     * Here too the label argument goes into value.
     */
    public Metadata(int priority, String label) {
        this.priority = priority;
        this.value = label;
    }

    /**
     * Two strings always mean group and then category, so value and label stay null.
     */
    public Metadata(String group, String category) {
        this.group = group;
        this.category = category;
    }

    public Metadata(int priority, String group, String category) {
        this.priority = priority;
        this.group = group;
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    /**
     * Sets value despite the parameter's name, and hint is left unchanged.
     */
    public void setValue(String hint) {
        this.value = hint;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
