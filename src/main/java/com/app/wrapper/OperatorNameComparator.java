package com.app.wrapper;

/**
 * With sortArray this leaves the SMS-centre prefixes in descending order, so a longer prefix comes
 * before any shorter prefix of it and the first one that matches is the longest.
 */
final class OperatorNameComparator implements Comparator
{
    public final int compare(Object obj1, Object obj2)
    {
        return ((String)obj1).compareTo((String)obj2);
    }
}
