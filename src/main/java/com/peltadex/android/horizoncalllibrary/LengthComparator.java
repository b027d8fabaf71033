package com.peltadex.android.horizoncalllibrary;

import java.util.Comparator;

final class LengthComparator implements Comparator<String> {
    public int compareLength(String str, String str2) {
        int i = 0;
        if (str.length() == str2.length()) {
            return 0;
        }
        if (str.length() > str2.length()) {
            i = 1;
        } else {
            i = -1;
        }
        return i;
    }

    @Override
    public int compare(String obj, String obj2) {
        return compareLength(obj, obj2);
    }
}
