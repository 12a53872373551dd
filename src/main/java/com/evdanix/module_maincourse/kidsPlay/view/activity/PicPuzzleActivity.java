/*
 * Shows a puzzle picture next to the child's avatar, framed by a ring and a rotating wave whose
 * colours are picked by level. start packs the picture string and the level into the intent, and
 * doCreate checks them, sets the drawables, starts the looping rotation and loads both images, or
 * shows an error toast and finishes. onDestroy cancels the animator so that the looping rotation
 * ends with the screen.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.presenter.EmptyPresenter;

public class PicPuzzleActivity extends APresenter<EmptyPresenter> {
	/**
	 * 等级
	 */
	private int level;
	/**
	 * 拼图图片地址
	 */
	private String puzzlePicData = null;
	private Animator rotateAnimator;
	/**
	 * 存放等级与 环形背景的 键值对
	 */
	private static final SparseIntArray ringDrawables = new SparseIntArray();
	/**
	 * 存放等级与波浪形背景的 键值对
	 */
	private static final SparseIntArray waveDrawables = new SparseIntArray();

	static {
		// Levels 1 to 5 map to purple, orange, blue, yellow and pink; for a level above 5, get
		// returns 0, which setBackgroundResource treats as no background.
		ringDrawables.append(1, R.drawable.mc_kp_puzzle_avatar_ring_purple);
		ringDrawables.append(2, R.drawable.mc_kp_puzzle_avatar_ring_orange);
		ringDrawables.append(3, R.drawable.mc_kp_puzzle_avatar_ring_blue);
		ringDrawables.append(4, R.drawable.mc_kp_puzzle_avatar_ring_yellow);
		ringDrawables.append(5, R.drawable.mc_kp_puzzle_avatar_ring_pink);

		waveDrawables.append(1, R.drawable.mc_kp_puzzle_avatar_wave_purple);
		waveDrawables.append(2, R.drawable.mc_kp_puzzle_avatar_wave_orange);
		waveDrawables.append(3, R.drawable.mc_kp_puzzle_avatar_wave_blue);
		waveDrawables.append(4, R.drawable.mc_kp_puzzle_avatar_wave_yellow);
		waveDrawables.append(5, R.drawable.mc_kp_puzzle_avatar_wave_pink);
	}
	
	public static void start(Context context, String puzzlePicData, int level){
		Intent intent = new Intent(context, PicPuzzleActivity.class);
		// The extra key matches the preference key prefix used in EntranceActivity, but it carries
		// the picture string itself.
		intent.putExtra("puzzle_pic_level_", puzzlePicData);
		intent.putExtra("key_level", level);
		context.startActivity(intent);
	}

	@Override
	protected void doCreate() {
		level = getIntent().getIntExtra("key_level", -1);
		puzzlePicData = getIntent().getStringExtra("puzzle_pic_level_");
		// Both a positive level and a non-null picture are required, so the default -1 or a
		// missing string leads to the error branch.
		if(level > 0 && puzzlePicData != null) {
			get(R.id.avatar_ring).setBackgroundResource(ringDrawables.get(level));
			get(R.id.avatar_wave).setBackgroundResource(waveDrawables.get(level));
			// One full turn every 5000 ms with a linear interpolator gives a constant rotation
			// speed.
			rotateAnimator = AnimationHelper.loopRotate(get(R.id.avatar_wave), 0f, 360f, new LinearInterpolator(), 5000);
			rotateAnimator.start();
			GlideUtil.loadImage(this, (ImageView) get(R.id.pic_puzzle), puzzlePicData);
			GlideUtil.loadAvatar(this, (ImageView) get(R.id.avatar), UserInfoStore.getBabyImg());
			setOnClickListener(this, R.id.kp_back);
		} else {
			ToastUtils.showLong(this, getString(R.string.mc_kp_wrong_question_data));
			// The screen closes right after the toast, so no click listener is registered on this
			// path.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// rotateAnimator is still null when doCreate took the error branch, so it is checked
		// before cancelling.
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator = null;
		}
		super.onDestroy();
	}

	@Override
	protected ModelProvider<EmptyPresenter> setModel() {
		return new ModelProvider<EmptyPresenter>() {
			@Override
			public Class<? extends EmptyPresenter> getModelClass() {
				return EmptyPresenter.class;
			}

			@Override
			public int getRootLayoutId() {
				return R.layout.mc_kp_activity_pic_puzzle;
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (!checkClickAccess()) {
			return;
		}
		// Back is the only view given this listener, so no other id is handled.
		if(v.getId() == R.id.kp_back) {
			onBackPressed();
		}
	}
}
