/*
 * Login screen that hosts two swipeable pages in a custom view pager: index 0 is the code login
 * fragment and index 1 is the password login fragment. The title text switches to match the
 * selected page. The presenter base takes UserInitializer as the model and the login layout from
 * setModel, then calls doCreate to build the pager and wire the back button. Public methods let
 * other code switch pages, shift the pager vertically and report that login has finished.
 */
package com.evdanix.module_user.login.view;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evdanix.module_library.adapter.FragmentListAdapter;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.fragment.LoginPwFragment;
import com.evdanix.module_user.login.fragment.LoginValidateFragment;
import com.evdanix.module_user.login.presenter.UserInitializer;
import com.evdanix.module_user.login.widget.viewpager.HorizontalViewPager;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends APresenter<UserInitializer> {


    /**
     * The order in which fragments are added fixes the page indexes that onPageSelected,
     * showValidateTab and showPasswordTab depend on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private HorizontalViewPager viewPager;


    @Override
    protected ModelProvider<UserInitializer> setModel() {
        return new ModelProvider<UserInitializer>() {
            @Override
            public Class<? extends UserInitializer> getModelClass() {
                return UserInitializer.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_login;
            }
        };
    }

    @Override
    protected void doCreate() {
        initViewPager();
        setOnClickListener(this, new int[]{R.id.back});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.back == id) {
            onBackPressed();
        }
    }

    /**
     * 初始化
     */
    private void initViewPager() {
        ((TextView) get(R.id.login_title)).setText(getString(R.string.user_login_validate_title));
        viewPager = (HorizontalViewPager) get(R.id.viewpager);
        fragments.add(LoginValidateFragment.newInstance());
        fragments.add(LoginPwFragment.newInstance());
        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentListAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    ((TextView) get(R.id.login_title)).setText(getString(R.string.user_login_pw_title));
                } else if (position == 0) {
                    ((TextView) get(R.id.login_title)).setText(getString(R.string.user_login_validate_title));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setViewPagerOffset(int y) {
        if (get(R.id.viewpager) != null) {
            get(R.id.viewpager).setY(y);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any offset set through setViewPagerOffset, so the pager is back at its layout
        // position whenever the screen returns to the foreground.
        if (get(R.id.viewpager) != null) {
            get(R.id.viewpager).setY(0);
        }
    }

    public void showValidateTab() {
        viewPager.setCurrentItem(0);
    }

    public void showPasswordTab() {
        viewPager.setCurrentItem(1);
    }

    public void notifyLoginFinished() {
        // Skips the notification when the activity is already finishing, so nothing is reported
        // from a screen that is closing.
        if (!isFinishing()) {
            loginFinishNotify();
        }
    }
}
