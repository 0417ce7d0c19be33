/*
 * An ordering callback for two objects, implemented by ReverseComparator.
 */
package com.app.wrapper;

public interface Comparator
{
    int compare(Object obj1, Object obj2);
}
