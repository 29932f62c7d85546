/*
 * Lists the selectable countries, each with a display label and a two-letter code.
 */
package app.ui;

public enum Country {
    FRANCE("France", "FR"),

    SPAIN("Espagne", "ES");

    public final String code;
    public final String label;

    Country(String str, String str2) {
        this.label = str;
        this.code = str2;
    }
}
