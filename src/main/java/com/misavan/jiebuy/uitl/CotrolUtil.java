/*
 * Builds a loading indicator view at runtime: a horizontal, centred LinearLayout holding one
 * square Button that shows the loading drawable and plays the loading animation. Callers add the
 * returned layout to their own view tree.
 */
package com.misavan.jiebuy.uitl;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.misavan.xjwifi.R;

public class CotrolUtil {

    public static LinearLayout createProgressLayout(Activity activity) {
        // 创建progress控件
        LinearLayout progressLayout = new LinearLayout(activity);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setGravity(Gravity.CENTER);
        Button btn = new Button(activity);
        // Converts 35 dp to pixels for the current screen and truncates; at density 1.5 that is
        // 52.5, so 52 px for both width and height.
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                35, activity.getResources().getDisplayMetrics()));
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
        btn.setBackgroundResource(R.drawable.icon_bot_loading);
        Animation animation = AnimationUtils.loadAnimation(activity,
                R.anim.loading);
        // The animation starts before the button is attached and takes effect once the layout is
        // drawn.
        btn.startAnimation(animation);
        progressLayout.addView(btn, lp);
        return progressLayout;
    }

}
