package com.mellario.songcutter.pro;

import android.support.v4.content.FileProvider;

/**
 * 应用自己的FileProvider子类
 */
public class GenericFileProvider extends FileProvider {
}
