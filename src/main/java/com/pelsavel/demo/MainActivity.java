/*
 * Hosts three bottom tabs, each a fragment in one content container. Only one fragment shows at a
 * time: switching hides the current one and then shows the chosen one, or adds it on its first
 * use. currentFragment is the state that initTab and every tab click share, and initTab must set
 * it before any click. Pressing back twice within two seconds closes the activity. A static flag
 * tracks the first press, and a delayed handler message clears it.
 */
package com.pelsavel.demo;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelsavel.demo.Update.UpdateInfo;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /** Components */
    private Fragment scenicFragment;
    private Fragment navigationFragment;
    private Fragment meFragment;
    /**
     * The visible tab. addOrShowFragment hides it on each switch, so initTab must set it first.
     */
    private Fragment currentFragment;

    private RelativeLayout scenicLayout;
    private RelativeLayout navigationLayout;
    private RelativeLayout meLayout;
    private ImageView scenicImg;
    private TextView scenicTv;
    private ImageView navigationImg;
    private TextView navigationTv;
    private ImageView meImg;
    private TextView meTv;

    /**
     * Static, so it is shared by all instances of this activity. True means back was pressed in
     * the last two seconds.
     */
    private static boolean isExit = false;
    private Handler exitHandler;
    private ProgressDialog pBar;

    private UpdateInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#52B869"));

        // initUI must run before initTab, because initTab sets images on the icon views that
        // initUI looks up.
        initUI();
        initTab();

        // 两秒后重置退出标志
        exitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                isExit = false;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initUI() {
        // Sets up the ImageLoader singleton with default settings built for this context.
        ImageLoaderConfiguration con = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(con);

        scenicLayout = (RelativeLayout) findViewById(R.id.rl_scenic);
        navigationLayout = (RelativeLayout) findViewById(R.id.rl_navigation);
        meLayout = (RelativeLayout) findViewById(R.id.rl_me);

        scenicLayout.setOnClickListener(this);
        navigationLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);

        scenicImg = (ImageView) findViewById(R.id.iv_scenic);
        navigationImg = (ImageView) findViewById(R.id.iv_navigation);
        meImg = (ImageView) findViewById(R.id.iv_me);
    }

    /**
     * Adds the scenic tab first and sets currentFragment, which addOrShowFragment needs before it
     * can hide anything. After a recreation the restored tab fragments are taken up instead, and
     * the one that was shown stays current.
     */
    private void initTab() {
        // Restored fragments are matched by type. If more than one is visible, the last one in the
        // list becomes current.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof ScenicFragment) {
                scenicFragment = f;
            } else if (f instanceof NavigationFragment) {
                navigationFragment = f;
            } else if (f instanceof MeFragment) {
                meFragment = f;
            }
            if (!f.isHidden()) {
                currentFragment = f;
            }
        }
        if (scenicFragment == null) {
            scenicFragment = new ScenicFragment();
        }
        // If the scenic fragment is not added, this is a fresh start. It is added without a hide,
        // because nothing is shown yet.
        if (!scenicFragment.isAdded()) {
            // 提交第一个导航事务
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_content_layout, scenicFragment).commit();
            // 保存当前显示的fragment
            currentFragment = scenicFragment;
            // 设置底部栏的颜色
            scenicImg.setImageResource(R.mipmap.btn_scenic_pre);
            navigationImg.setImageResource(R.mipmap.btn_navigation_nor);
            meImg.setImageResource(R.mipmap.btn_my_nor);
        } else if (currentFragment == navigationFragment) {
            // currentFragment already equals navigationFragment, so addOrShowFragment returns at
            // once and only the icons are updated.
            clickTab2Layout();
        } else if (currentFragment == meFragment) {
            clickTab3Layout();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 0 s shows the toast and schedules a reset at 2 s. A second press at
        // 1.5 s finishes the activity. A press at 2.5 s finds the flag cleared and shows the toast
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;

                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();

                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                finish();
            }
            // super is not called, so the default back action never runs; this method decides what
            // back does.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one tab-click method. Any other id is ignored.
        switch (v.getId()) {
            case R.id.rl_scenic:
                clickTab1Layout();
                break;
            case R.id.rl_navigation:
                clickTab2Layout();
                break;
            case R.id.rl_me:
                clickTab3Layout();
                break;
        }
    }

    private void clickTab1Layout() {
        // The fragment is created lazily and then reused, so clicking a tab again keeps its state.
        if (scenicFragment == null) {
            scenicFragment = new ScenicFragment();
        }
        // 获取管理器对象
        FragmentManager fm = getSupportFragmentManager();
        addOrShowFragment(fm.beginTransaction(), scenicFragment);
        scenicImg.setImageResource(R.mipmap.btn_scenic_pre);
        navigationImg.setImageResource(R.mipmap.btn_navigation_nor);
        meImg.setImageResource(R.mipmap.btn_my_nor);
    }

    private void clickTab2Layout() {
        if (navigationFragment == null) {
            navigationFragment = new NavigationFragment();
        }
        // 获取管理器对象
        FragmentManager fm = getSupportFragmentManager();
        addOrShowFragment(fm.beginTransaction(), navigationFragment);
        scenicImg.setImageResource(R.mipmap.btn_scenic_nor);
        navigationImg.setImageResource(R.mipmap.btn_navigation_pre);
        meImg.setImageResource(R.mipmap.btn_my_nor);
    }

    private void clickTab3Layout() {
        if (meFragment == null) {
            meFragment = new MeFragment();
        }
        // Unlike the other two tab methods, this one sets the icons before starting the
        // transaction.
        scenicImg.setImageResource(R.mipmap.btn_scenic_nor);
        navigationImg.setImageResource(R.mipmap.btn_navigation_nor);
        meImg.setImageResource(R.mipmap.btn_my_pre);
        // 获取管理器对象
        FragmentManager fm = getSupportFragmentManager();
        addOrShowFragment(fm.beginTransaction(), meFragment);
    }

    /**
     * Fragments are never removed, only hidden. For example, clicking tab 2 for the first time
     * adds it, and later clicks just show it again.
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Clicking the tab that is already shown does nothing and leaves the transaction
        // uncommitted.
        if (currentFragment == fragment)
            return;

        if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
            transaction.hide(currentFragment).add(R.id.ll_content_layout, fragment).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }

        // Updated after the commit so the next switch hides this fragment.
        currentFragment = fragment;
    }
}
