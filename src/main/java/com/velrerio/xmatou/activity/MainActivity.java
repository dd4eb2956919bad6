/*
 * Hosts four tabs in one container. The home list is shown first, and each radio check replaces
 * the container's fragment with a new instance of that tab's fragment. Nothing is kept between
 * switches, so a tab rebuilds its state every time it is selected.
 */
package com.velrerio.xmatou.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.velrerio.base.BaseActivity;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.fragment.ListFragment;
import com.velrerio.xmatou.fragment.MineFragment;
import com.velrerio.xmatou.fragment.PubFragment;
import com.velrerio.xmatou.fragment.TopicFragment;

/**
 * 首页：首页、话题、发布、我的四个标签
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called after setContentView because initUI finds its views by id; initData is never
        // called here.
        initUI();
    }

    @Override
    protected void initUI() {
        showFragment(new ListFragment());

        RadioGroup rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        showFragment(new ListFragment());
                        break;
                    case R.id.rb_topic:
                        showFragment(new TopicFragment());
                        break;
                    case R.id.rb_pub:
                        showFragment(new PubFragment());
                        break;
                    case R.id.rb_mine:
                        showFragment(new MineFragment());
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container held, and commit is carried out later on
        // the main thread, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
