/*
 * Shows the user's collected songs as a paged carousel, with the selected song's name shown above
 * it, and opens the sing-together screen for a tapped item. Songs come from
 * LoadingPresenter.loadSongs in pages of 10. The loading flag keeps the first load and load-more
 * from running together, and pageNum moves on when a request is sent rather than when it returns.
 * The first page replaces the adapter and later pages are appended, while the carousel callbacks
 * track the selected position, fetch more songs and show or hide the name overlay. Opening a song
 * checks the network first; a retry comes back through onRequest with the position attached.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.SongBean;
import com.evdanix.module_user.parentcenter.adapter.SongAdapter;
import com.evdanix.module_user.parentcenter.contract.LoadingPresenter;
import com.evdanix.module_user.parentcenter.view.CollectionExhibitView;

import java.util.List;

public class SongCollectionActivity extends APresenter<LoadingPresenter> {

    private AppCompatTextView lyricsText;
    private CollectionExhibitView exhibitView;
    private SongAdapter adapter;
    private AppCompatTextView noContentText;
    private ImageView lightView;

    private int pageNum = 1;
    /**
     * Index of the selected carousel item, read by updateLyrics.
     */
    private int currentPosition = 0;

    /**
     * Guards loadNextPage and loadMore; each result callback clears it.
     */
    private boolean loading = false;

    @Override
    protected ModelProvider<LoadingPresenter> setModel() {
        return new ModelProvider<LoadingPresenter>() {
            @Override
            public Class<? extends LoadingPresenter> getModelClass() {
                return LoadingPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_song_collection;
            }
        };
    }

    @Override
    protected void doCreate() {
        ScreenUtils.fitContainer(findViewById(R.id.container));
        initViews();
        loadNextPage();
    }

    private void initViews() {
        lyricsText = get(R.id.pc_song_lyrics);
        exhibitView = get(R.id.pc_collection_exhibit);
        exhibitView.setItemScale(0.686f);
        exhibitView.setItemTransY(0.5f);
        exhibitView.setItemMargin(-0.53f);
        exhibitView.setStateListener(new CollectionExhibitView.StateListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is stored before a possible load-more, so the name overlay follows
                // the new selection.
                currentPosition = position;
                if (exhibitView.getAdapter().shouldLoadMore(position)) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(int position) {
                // The name overlay is visible only when the reported value is 0.
                setContentVisible(position == 0);
            }

            @Override
            public void onItemClick(int position) {
                // A tap opens the song only if the base class's access check passes.
                if (!checkClickAccess()) {
                    return;
                }
                openSingTogether(position);
            }
        });
        noContentText = get(R.id.pc_song_no_content);
        lightView = get(R.id.pc_collection_light);
        get(R.id.pc_song_back).setOnClickListener(this);
    }

    private void loadNextPage() {
        if (!loading) {
            loading = true;
            // pageNum++ is a post-increment: this request uses the current page and the counter
            // moves on at once, whatever the result.
            model.loadSongs(pageNum++, 10, (array, page2) -> setPageData(array, page2));
        }
    }

    private void setPageData(List<SongBean> array, int page) {
        loading = false;
        // Only null counts as no data; an empty list still installs an adapter and shows the
        // overlay.
        if (array != null) {
            adapter = new SongAdapter(this);
            adapter.setData(array, page);
            exhibitView.setAdapter(adapter);
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    private void loadMore() {
        if (!loading) {
            loading = true;
            model.loadSongs(pageNum++, 10, (array, page2) -> appendItems(array, page2));
        }
    }

    private void appendItems(List<SongBean> array, int page2) {
        loading = false;
        if (array != null) {
            // Appends to the adapter installed by setPageData, so the carousel keeps its place.
            adapter.addData(array);
        }
    }


    private void showEmptyState(boolean show) {
        // the empty hint stays hidden while offline
        if (checkIfNoNet()) {
            noContentText.setVisibility(View.INVISIBLE);
        } else {
            noContentText.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
        // Content visibility follows the data state even while the empty hint is forced hidden.
        setContentVisible(show);
    }

    private void setContentVisible(boolean show) {
        if (show) {
            updateLyrics();
            lyricsText.setVisibility(View.VISIBLE);
            lightView.setVisibility(View.VISIBLE);
        } else {
            lyricsText.setVisibility(View.INVISIBLE);
            lightView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLyrics() {
        // Reads the adapter installed by setPageData at currentPosition; a null item keeps the old
        // name.
        SongBean bean = adapter.getItem(currentPosition);
        if (bean != null) {
            lyricsText.setText(bean.getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pc_song_back) {
            onBackPressed();
        }
    }

    @Override
    public void onRequest(NoNetView noNetView) {
        if (checkIfNoNetWithToast()) {
            return;
        }
        if ("transToPage".equals(noNetView.getAction())) {
            // The extra is the position stored by noNetAlertWithAction in openSingTogether, cast
            // back to int.
            int position = (int) noNetView.getExtra();
            openSingTogether(position);
        }
        noNetView.dismiss();
    }

    private void openSingTogether(int position) {
        // When the no-network view is raised, it carries the transToPage tag and the position, so
        // onRequest can replay this open.
        if (noNetAlertWithAction("transToPage", position)) {
            return;
        }
        SongBean songImpl = adapter.getItem(position);
        // The stored voice path goes through ServiceParams.joinUrl before it is put into the
        // intent.
        String voiceUrl = ServiceParams.joinUrl(songImpl.getVoiceUrl());
        // The target class is looked up by its tag string through RouterT.
        Intent intent = new Intent(this, RouterT.getClassByTag("SingTogetherShareActivity"));
        // Positional extras: the unit id as a string, the image, the voice URL, the name, the
        // object id, the user's sung-song id and the type; the other slots get null, -1 or fixed
        // flags.
        ActivityIntents.SongDetailIntentBuilder.putSongDetailExtras(
                intent,
                String.valueOf(songImpl.getUnitId()),
                null,
                songImpl.getImg(),
                voiceUrl,
                songImpl.getName(),
                songImpl.getObjectId(),
                true,
                null,
                -1,
                null,
                songImpl.getUserSingSongId(),
                songImpl.getType(),
                false, -1);
        startActivity(intent);
    }

}
