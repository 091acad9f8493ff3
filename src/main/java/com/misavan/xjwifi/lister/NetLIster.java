/*
 * Declares an empty public class with no fields, methods or nested types.
 */
package com.misavan.xjwifi.lister;

public class NetLIster {
}
