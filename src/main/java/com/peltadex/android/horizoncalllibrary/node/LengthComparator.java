/*
 * Orders strings by length alone, shortest first, returning 0 for equal lengths so a stable sort
 * keeps their existing order; pickCallerId uses it to try shorter country codes first.
 */
package com.peltadex.android.horizoncalllibrary.node;

import java.util.Comparator;

class LengthComparator implements Comparator
{

    final NodeProtocol owner;

    LengthComparator(NodeProtocol owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareByLength((String) o1, (String) o2);
    }

    public int compareByLength(String word1, String word2)
    {
        int last = word1.length() == word2.length() ? 0 : word1.length() > word2.length() ? 1 : -1;
        return last;
    }

}
