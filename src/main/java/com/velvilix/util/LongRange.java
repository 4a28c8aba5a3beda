/*
 * Mutable holder of two public long fields, start and end, with no checks.
 */
package com.velvilix.util;

public final class LongRange
{
    public long start;
    public long end;
}
