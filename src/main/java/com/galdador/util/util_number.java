/*
 * Declares an empty public class with only a no-argument constructor.
 */
package com.galdador.util;

public class util_number {
    public util_number() {
    }
}
