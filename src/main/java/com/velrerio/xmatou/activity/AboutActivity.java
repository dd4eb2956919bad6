/*
 * Shows a static about screen: onCreate only inflates its layout, and the initUI and initData
 * hooks that the base class requires are left empty.
 */
package com.velrerio.xmatou.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velrerio.base.BaseActivity;
import com.velrerio.xmatou.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }
}
