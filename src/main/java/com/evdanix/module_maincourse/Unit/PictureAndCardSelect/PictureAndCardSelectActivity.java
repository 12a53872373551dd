/*
 * Lets the user choose word cards, picture books or parent-child games for the level passed in the
 * launching intent. Each of the three entry taps first runs the network check, then plays a sound
 * through MusicPlayer. It passes a callback that hands the matching launch to
 * doOnUiThreadWithLogin, which opens the target screen with level. The player is paused in onPause
 * and released in onDestroy.
 */
package com.evdanix.module_maincourse.Unit.PictureAndCardSelect;

import android.view.View;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.PictureAndCardSelect.model.PictureAndCardSelectModel;
import com.evdanix.module_maincourse.family_game.view.FamilyGameActivity;
import com.evdanix.module_maincourse.pictureBook.activity.PictureBookListActivity;
import com.evdanix.module_maincourse.wordCard.view.WordCardListActivity;

public class PictureAndCardSelectActivity extends APresenter<PictureAndCardSelectModel> {

    /**
     * Defaults to 0 when the intent lacks the extra, and is forwarded unchanged to all three
     * target screens.
     */
    private int level;

    @Override
    protected void doCreate() {
        if (getIntent() != null) {
            level = getIntent().getIntExtra("level", 0);
        }
        bindClicks();
    }

    @Override
    protected ModelProvider<PictureAndCardSelectModel> setModel() {
        return new ModelProvider<PictureAndCardSelectModel>() {
            @Override
            public Class<? extends PictureAndCardSelectModel> getModelClass() {
                return PictureAndCardSelectModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_picture_and_card_select;
            }
        };
    }

    private void bindClicks() {
        // Back goes through periodClick with a 1000 argument. The three entry views go through
        // periodMultiClick, whose handlers receive an Object rather than a View.
        periodClick(get(R.id.back), 1000,
                this::onBackClick);
        periodMultiClick(this::onLearnCardClicked, get(R.id.learn_card_mask_view));
        periodMultiClick(this::onPictureBookClicked, get(R.id.picture_book_mask_view));
        periodMultiClick(this::onParentChildClicked, get(R.id.parent_child_mask_view));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onLearnCardClicked(Object o) {
        // When the check returns true, the click ends here: no sound plays and no screen opens.
        if (checkIfNoNetWithToast()) return;
        // The word card list is opened only from the callback handed to play, never directly from
        // the click, and the other two entries follow the same pattern.
        MusicPlayer.getInstance().play(this,
                "music_learn_word",
                this::openWordCardListAfterLogin);
    }

    private void openWordCardListAfterLogin() {
        doOnUiThreadWithLogin(this::openWordCardList);
    }

    private void onPictureBookClicked(Object o) {
        if (checkIfNoNetWithToast()) return;
        MusicPlayer.getInstance().play(this,
                "music_learn_picture_book",
                this::openPictureBookListAfterLogin);
    }

    private void openPictureBookListAfterLogin() {
        doOnUiThreadWithLogin(this::openPictureBookList);
    }

    private void onParentChildClicked(Object o) {
        if (checkIfNoNetWithToast()) return;
        MusicPlayer.getInstance().play(this,
                "parent_children_click_music",
                this::openFamilyGameAfterLogin);
    }

    private void openFamilyGameAfterLogin() {
        doOnUiThreadWithLogin(this::openFamilyGame);
    }

    private void openFamilyGame() {
        FamilyGameActivity.Companion.skipTo(this, level);
    }

    private void openPictureBookList() {
        PictureBookListActivity.start(this, level, false);
    }

    private void openWordCardList() {
        WordCardListActivity.start(this, level, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps a click sound from playing on after the screen leaves the foreground.
        MusicPlayer.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player that carries the pending launch callbacks once the activity is gone.
        MusicPlayer.getInstance().release();
    }
}
