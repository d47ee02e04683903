// Stand-in for the maker's common library's ad switch: ads are off.
package com.cysano.common.config.ad;

public class AdConfig {

    public static boolean adEnabled = false;
}
