/*
 * Help and feedback screen with three entries bound through periodClick: a customer-contact
 * dialog, this app's store listing opened through a market link, and the about page resolved
 * through RouterT. A back button closes the screen.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.contract.ParentCenterInit;
import com.evdanix.module_user.parentcenter.dialog.ContactCustomerView;

import io.reactivex.functions.Consumer;

public class FeedBackActivity extends APresenter<ParentCenterInit> {

    @Override
    protected void doCreate() {
        bindItemClicks();

        setOnClickListener(this, R.id.back);
    }


    @Override
    protected ModelProvider<ParentCenterInit> setModel() {
        return new ModelProvider<ParentCenterInit>() {
            @Override
            public Class<? extends ParentCenterInit> getModelClass() {
                return ParentCenterInit.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_starkid_help_feedback;
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    private void bindItemClicks() {
        // Builds a fresh ContactCustomerView on each click instead of keeping one.
        periodClick(get(R.id.contact_customer), 1000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                new ContactCustomerView(FeedBackActivity.this).show();
            }
        });
        periodClick(get(R.id.comment), 1000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                // The link carries this app's own package name, and the implicit ACTION_VIEW
                // intent lets the system pick whichever app handles the market scheme.
                String name = getPackageName();
                String uri = "market://details?id=" + name;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        periodClick(get(R.id.about_us), 1000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                // The about page class is looked up by tag through RouterT rather than referenced
                // directly.
                Intent intent = new Intent(FeedBackActivity.this, RouterT.getClassByTag("StarkidAboutActivity"));
                startActivity(intent);
            }
        });
    }


}
