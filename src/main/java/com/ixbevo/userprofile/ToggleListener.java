/*
 * Handles a toggle's checked-state change by moving a separate image button to the other side of
 * the toggle, swapping its image and sliding it into place with a short animation. It then saves
 * the new state under settingName, as "0" when checked and "1" when unchecked. onCheckedChanged
 * uses all four constructor values on every change. The image button's layout params must be
 * RelativeLayout.LayoutParams, because they are cast to that type.
 */
package com.ixbevo.userprofile;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.fl.common.SharedPreferenesManager;
import com.fl.util.DisplayUtils;
import com.ixbevo.R;

public class ToggleListener implements CompoundButton.OnCheckedChangeListener{
    private Context context;
    private String settingName;
    private ToggleButton toggle;
    private ImageButton toggle_Button;
 
    public ToggleListener(Context ctx, String settingName, ToggleButton toggle, ImageButton toggle_Button){
        this.context = ctx;
        this.settingName = settingName;
        this.toggle = toggle;
        this.toggle_Button = toggle_Button;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //改变内部图标
        RelativeLayout.LayoutParams ptParams = (RelativeLayout.LayoutParams) toggle_Button.getLayoutParams();
        if (isChecked) {
            ptParams.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
            ptParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggleBtn);
            toggle_Button.setLayoutParams(ptParams);
            toggle_Button.setImageResource(R.drawable.progress_thumb_selector);
            
            toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // The button is laid out at its new place first; the animation then starts it
            // displaced on x by DisplayUtils.dip2px(context, 40) and moves it back to 0 over 200
            // ms.
            TranslateAnimation animation = new TranslateAnimation(DisplayUtils.dip2px(context, 40), 0, 0, 0);
            animation.setDuration(200);
            toggle_Button.startAnimation(animation);
        } else {
            ptParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggleBtn);
            ptParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            toggle_Button.setLayoutParams(ptParams);
            toggle_Button.setImageResource(R.drawable.progress_thumb_off_selector);
            
            toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Mirrors the checked branch, starting from the negative offset instead.
            TranslateAnimation animation = new TranslateAnimation(DisplayUtils.dip2px(context, -40), 0, 0, 0);
            animation.setDuration(200);
            toggle_Button.startAnimation(animation);
        }
        //改变数据
        SharedPreferenesManager.saveVlaueByKey(settingName, isChecked?"0":"1");
    }
}
