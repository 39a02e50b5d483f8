/*
 * A mutable pair of public int bounds with no checks between them.
 */
package com.cyvevex.dp4mobile.common.utils;

public class Range {

    public int start;
    public int end;

}
