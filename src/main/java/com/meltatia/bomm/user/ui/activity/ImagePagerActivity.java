/*
 * Shows the image pager layout; onCreate only sets the content view after the base class setup.
 */
package com.meltatia.bomm.user.ui.activity;

import android.os.Bundle;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;

public class ImagePagerActivity extends BaseActivity{

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

    }
}
