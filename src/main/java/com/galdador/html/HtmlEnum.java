/*
 * Holds Location, which places extra list entries at the top or bottom.
 */
package com.galdador.html;

public class HtmlEnum {
    public static enum Location {
        Top, Bottom;
    }
}
