/*
 * Shows a list of coupons in a horizontally scrolling RecyclerView inside a dialog. Callers set
 * the coupon list and an item click listener first. configView then makes the close icon and
 * background taps dismiss the dialog, and builds the adapter from those stored values. Each row is
 * filled by CouponAdapter from one Coupon.
 */
package com.evdanix.starkid.view.customView;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.starkid.R;
import com.evdanix.starkid.net.Bean.Coupon;

import java.util.List;

public class CouponView extends BaseDialogView {
    private View contentView;
    private BaseQuickAdapter.OnItemClickListener itemClickListener;
    private List<Coupon> coupons;

    public CouponView(Context context) {
        super(context);
    }

    /**
     * Only stores the list. It is read once in configView, so a later call does not change the
     * rows already shown.
     */
    public void setList(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    /**
     * Stored and handed to the adapter in showCoupons, so it must be set before configView runs.
     */
    public void OnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        itemClickListener = listener;
    }


    @Override
    protected void configView(View view) {
        contentView = view;
        view.findViewById(R.id.iv_delete).setOnClickListener(v -> onCloseClick(v));
        contentView.findViewById(R.id.rootView).setOnClickListener(v -> onRootClick(v));
        showCoupons(coupons);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onRootClick(View view) {
        dismiss();
    }

    /**
     * A null list leaves the RecyclerView without a layout manager or adapter, so nothing is
     * shown.
     */
    private void showCoupons(List<Coupon> list) {
        if (list == null) return;
        RecyclerView recycleview = (RecyclerView) contentView.findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(contentView.getContext(), RecyclerView.HORIZONTAL, false));
        CouponAdapter adapter = new CouponAdapter(list);
        adapter.setOnItemClickListener(itemClickListener);
        recycleview.setAdapter(adapter);
    }


    public class CouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {

        public CouponAdapter(List<Coupon> data) {
            super(R.layout.app_coupon_item, data);

        }

        @Override
        protected void convert(BaseViewHolder helper, Coupon item) {
            bindCoupon(helper, item);
        }

        protected void bindCoupon(BaseViewHolder helper, Coupon item) {
            // The amount is joined to an empty string to become text. The time line joins the
            // first ten characters of the start and end times with a dash, so both strings need at
            // least ten characters.
            helper.setText(R.id.app_textview, item.getName())
                    .setText(R.id.coupon_money_amount, "" + item.getAmount())
                    .setText(R.id.app_textview4, "满" + item.getMiniCost() + "元使用")
                    //优惠券开始结束时间
                    .setText(R.id.time, item.getUseStartTime().substring(0, 10) + "-" + item.getUseEndTime().substring(0, 10));
        }
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.app_coupon_dialog;
    }
}
