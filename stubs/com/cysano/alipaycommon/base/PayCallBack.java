// Stand-in for the maker's payment library's result callback.
package com.cysano.alipaycommon.base;

public interface PayCallBack {

    void paySuccess();

    void payFailure(String errMsg);
}
