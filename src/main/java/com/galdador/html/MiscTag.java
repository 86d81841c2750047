/*
 * Declares an empty public class with no fields or methods.
 */
package com.galdador.html;

public class MiscTag {
}
