/*
 * Byte counts 1024, 1048576 and 1073741824 as shifts; the throwing constructor blocks instances.
 */
package com.misavan.jiebuy.uitl;

public class SizeUtils {

    public static final long KB_2_BYTE = 1l << 10;

    public static final long MB_2_BYTE = 1l << 20;

    public static final long GB_2_BYTE = 1l << 30;


    private SizeUtils() {
        throw new AssertionError();
    }

}
