/*
 * Single-method callback that is handed a SwipeMenu through create.
 */
package com.lanvimex.yuexianghui.interfaces;

import com.lanvimex.yuexianghui.domain.SwipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
