/*
 * Scales the text of every TextView and Button under a view tree to a size derived from the
 * screen's shorter side, walking nested ViewGroups recursively.
 */
package com.zenvovia.netmsg.Comon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ChangeView {

    /**
     * 动态调整Activity中的View大小
     *
     * @param rootView  需要调整的 ViewGroup
     * @param Width     手机的屏幕宽度
     * @param Height    手机的屏幕高度
     */
    public static void changeViewSize(ViewGroup rootView, int Width, int Height) {
        // The size is recomputed on each recursive call. For a 1080x2340 screen the shorter side
        // is 1080, which gives 5*1080/320 = 16.875, truncated to 16.
        int textSize = adjustFontSize(Width, Height);

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);

            // Button is tested before TextView because Button is a TextView subclass. Swapping the
            // branches would give buttons the plain size instead of size+2.
            if (view instanceof ViewGroup) {
                changeViewSize((ViewGroup)view, Width, Height);
            } else if (view instanceof Button) {
                ((Button)view).setTextSize(textSize + 2);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextSize(textSize);
            }
        }
    }

    /**
     * 根据屏幕宽高中较小的一边计算字体大小，最小为15
     * @return 字体大小
     */
    public static int adjustFontSize(int Width, int Height) {
        int min = (Width < Height) ? Width : Height;
        int size = (int) (5 * min / 320f);
        return (size < 15) ? 15 : size;
    }
}
