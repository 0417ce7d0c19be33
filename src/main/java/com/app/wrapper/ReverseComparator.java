/*
 * Sorts strings in descending order by comparing the second argument against the first. Both
 * arguments must be Strings.
 */
package com.app.wrapper;

final class ReverseComparator implements Comparator
{
    public final int compare(Object obj1, Object obj2)
    {
        String s1 = (String)obj1;
        String s2 = (String)obj2;
        return s2.compareTo(s1);
    }
}
