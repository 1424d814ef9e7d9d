package pl.com.galmelix.g.markup;

import java.io.Serializable;

/**
 * Serializable holder of two strings, first and second, where second stays null when only one is
 * given. The int constructors store decimal text, so new Pair(3, 7) holds "3" and "7".
 */
public class Pair implements Serializable {

    private static final long serialVersionUID = 3899557141955314975L;

    private String first = null;

    private String second = null;

    public Pair(String first) {
        this.first = first;
    }

    public Pair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public Pair(int first) {
        this.first = Integer.toString(first);
    }

    public Pair(int first, int second) {
        this.first = Integer.toString(first);
        this.second = Integer.toString(second);
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
