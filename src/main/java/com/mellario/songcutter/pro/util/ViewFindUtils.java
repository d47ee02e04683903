/*
 * Finds a child view by id, with the return type inferred from the caller.
 */
package com.mellario.songcutter.pro.util;

import android.view.View;

/**
 * Description: 把findViewById统一接口
 */
public class ViewFindUtils {
    public static <T extends View> T findView(View view, int id) {
        return view.findViewById(id);
    }
}
