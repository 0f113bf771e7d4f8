/*
 * Installs a custom window title on an activity and wires its back area and title text. It
 * requests the custom-title feature, sets the activity's content view, puts R.layout.titlebar in
 * the title area, makes the back area call the activity's back handling, and fills the title. The
 * two overloads differ only in the title's source: a string resource id or a literal string.
 */
package com.meltatia.bomm.common.activity;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltatia.bomm.R;

public class CustomTitleBar {

    /**
     * Sets up the custom title bar around layout layoutId and shows string resource titleId as the
     * title.
     * Feature request, content view and title layout must run in this order.
     */
    public static void getTitleBar(final Activity activity, int layoutId, int titleId){
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        activity.setContentView(layoutId);
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
         
        RelativeLayout rl_back=(RelativeLayout) activity.findViewById(R.id.rl_back);//注意这里使用findViewById()时，要在前面加上activity.
        rl_back.setOnClickListener(new OnClickListener(){
 
            @Override
            public void onClick(View v) {
                // Delegating to onBackPressed lets the activity's own back behaviour, by default
                // finishing, apply here.
                activity.onBackPressed();
            }
        });
         
        TextView tv_title=(TextView) activity.findViewById(R.id.tv_title);
        tv_title.setText(titleId);
    }

    /**
     * Same steps as the resource-id overload, but the title text is shown as given; the feature
     * request must still come before any content view is set, so call this from onCreate.
     */
    public static void getTitleBar(final Activity activity, int layoutId, String myTilte){
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        activity.setContentView(layoutId);
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
         
        RelativeLayout rl_back=(RelativeLayout) activity.findViewById(R.id.rl_back);//注意这里使用findViewById()时，要在前面加上activity.
        rl_back.setOnClickListener(new OnClickListener(){
 
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
         
        TextView tv_title=(TextView) activity.findViewById(R.id.tv_title);
        tv_title.setText(myTilte);
    }

}
