/*
 * Sorts a list of MusicFile in place using the SortType of MusicComparator, comparing lastModified
 * for DATE and reusing its name comparison, so file lists and music lists order names the same
 * way.
 */
package com.mellario.songcutter.pro.bean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按名称、修改日期或大小排序文件列表
 */
public class MusicFileComparator {

    /**
     * 原地排序：名称不区分大小写，日期从旧到新，大小从小到大；reversed 为 true 时反过来
     */
    public void sort(List<MusicFile> list, final MusicComparator.SortType sortType, boolean reversed) {
        Comparator<MusicFile> comparator = new Comparator<MusicFile>() {
            @Override
            public int compare(MusicFile f1, MusicFile f2) {
                switch (sortType) {
                    case DATE:
                        return Long.compare(f1.getLastModified(), f2.getLastModified());
                    case SIZE:
                        return Long.compare(f1.getSize(), f2.getSize());
                    default:
                        return MusicComparator.compareNames(f1.getName(), f2.getName());
                }
            }
        };
        // As in MusicComparator, the sort is stable, and reversing keeps ties in their original
        // order.
        Collections.sort(list, reversed ? Collections.reverseOrder(comparator) : comparator);
    }
}
