/*
 * Base FragmentActivity that takes over the back key. If the classification panel of the coupon or
 * business fragment, looked up by tag, is visible, back calls that fragment's
 * autoSpinner.onPause(). Otherwise the first press shows a toast and sets the static isExit flag,
 * which a handler clears two seconds later, and a second press inside that window finishes the
 * activity.
 */
package com.lanvimex.yuexianghui.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lanvimex.yuexianghui.fragment.BusinessFragment;
import com.lanvimex.yuexianghui.fragment.CouponFragment;

public class BaseActivity extends FragmentActivity {
    /**
     * Static, so the flag is shared by every instance of every subclass.
     */
    public static boolean isExit = false;// 定义一个变量，来标识是否退出

    /**
     * Its only job is to reset isExit when the delayed message from exit() arrives.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (isTakeBackClassification())
                exit();
            // super is not called for the back key, so back always returns false here and the
            // activity closes only through exit().
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Desc: 是否摘掉隐藏的分类框
     */
    private boolean isTakeBackClassification(){
        boolean isTakeBack = false;
        // Either lookup returns null when no fragment with that tag exists, and each use below
        // checks for null first.
        BusinessFragment businessFragment = (BusinessFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:2131230937:1");
        CouponFragment couponFragment = (CouponFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:2131230937:2");

        // The coupon panel is checked first; when both are visible only the coupon fragment's
        // spinner is handled.
        if (couponFragment != null && couponFragment.ll_classification != null && couponFragment.ll_classification.getVisibility() == View.VISIBLE){
            couponFragment.autoSpinner.onPause();
        } else if (businessFragment != null && businessFragment.ll_classification != null && businessFragment.ll_classification.getVisibility() == View.VISIBLE){
            businessFragment.autoSpinner.onPause();
        } else {
            isTakeBack = true;
        }
        return isTakeBack;
    }

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出悦享惠", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }
}
