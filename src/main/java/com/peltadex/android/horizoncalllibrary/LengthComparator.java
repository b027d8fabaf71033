/*
 * Orders strings by length only, shorter first. Strings of equal length compare as equal whatever
 * their content, and a null argument throws when its length is read.
 */
package com.peltadex.android.horizoncalllibrary;

import java.util.Comparator;

final class LengthComparator implements Comparator<String> {
    public int compareLength(String first, String second) {
        int i = 0;
        if (first.length() == second.length()) {
            return 0;
        }
        if (first.length() > second.length()) {
            i = 1;
        } else {
            i = -1;
        }
        return i;
    }

    @Override
    public int compare(String first, String second) {
        return compareLength(first, second);
    }
}
