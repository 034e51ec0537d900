/*
 * Feature properties; only the text key is mapped to a field.
 */
package cz.ixroza.cycleplanner.geocoding.gson;

public class Properties {

    private String text;

    public String getText() {
        return text;
    }
}
