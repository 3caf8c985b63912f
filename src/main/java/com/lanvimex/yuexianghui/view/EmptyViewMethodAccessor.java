/*
 * Declares two ways to attach an empty view to a view.
 */
package com.lanvimex.yuexianghui.view;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);

}
