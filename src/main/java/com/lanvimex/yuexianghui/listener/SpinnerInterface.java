/*
 * Callback that receives productType, productId, brandId and name when a spinner item is clicked.
 */
package com.lanvimex.yuexianghui.listener;

public interface SpinnerInterface {

    void onSpinnerItemClick(String productType, String productId,
                            String brandId, String name);
}
