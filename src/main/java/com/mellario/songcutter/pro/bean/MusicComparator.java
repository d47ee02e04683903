/*
 * Sorts a list of Music in place by name, date or size, and offers a case-insensitive name
 * comparison that tolerates null, which MusicFileComparator also uses.
 */
package com.mellario.songcutter.pro.bean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按名称、日期或大小排序音乐列表
 */
public class MusicComparator {

    public enum SortType {
        NAME, DATE, SIZE
    }

    /**
     * 原地排序：名称不区分大小写，日期从旧到新，大小从小到大；reversed 为 true 时反过来
     */
    public void sort(List<Music> list, final SortType sortType, boolean reversed) {
        Comparator<Music> comparator = new Comparator<Music>() {
            @Override
            public int compare(Music m1, Music m2) {
                switch (sortType) {
                    case DATE:
                        return Long.compare(m1.getDate(), m2.getDate());
                    case SIZE:
                        return Long.compare(m1.getSize(), m2.getSize());
                    default:
                        return compareNames(m1.getName(), m2.getName());
                }
            }
        };
        // Collections.sort is stable, so equal items keep their order; reverseOrder flips only the
        // comparison, so ties are not reversed.
        Collections.sort(list, reversed ? Collections.reverseOrder(comparator) : comparator);
    }

    static int compareNames(String name1, String name2) {
        // A null name counts as an empty string, so it sorts before any non-empty name and ties
        // with another null.
        return String.CASE_INSENSITIVE_ORDER.compare(name1 == null ? "" : name1, name2 == null ? "" : name2);
    }
}
