package com.evdanix.module_phonics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.JumpFail;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_library.widget.flipView.FlipView;
import com.evdanix.module_phonics.base.PhonicsApiService;
import com.evdanix.module_phonics.bean.UserVoice;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.picture_park.bean.PictureParkReadBean;
import com.evdanix.module_phonics.entrance.checkpoint.PhonicsLevelResources;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadEnterPageActivity;
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture book read of a level-1 picture park (ball "1" of planet 1, stored as "1,1"), opened as the planet content screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PictureParkReadTest extends PhonicsServerTest {
    private static final String FROM = "1,1";
    private static final int UNIT = 1504;

    @Before
    public void playForASecond() {
        // every sound and narration plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
    }

    /** Logs in and stores the level's common resource and the ball's resources as the planet content screen does. */
    private void enterPlanet(String phone) {
        RecordingTestKit.login(server, phone);
        // a bought level whose four letter balls before the picture park are done
        server.markPhonicsPaid(phone, 1);
        for (int id = 1000; id < 1403; id += id % 100 == 10 ? 90 : 1) {
            api(PhonicsApiService.class).submitStudyInfo(id, 30, 1, 2, 0, 0, "").subscribeOn(Schedulers.io()).blockingFirst();
        }
        PhonicsLevelResources levels = new PhonicsLevelResources();
        levels.init(Robolectric.buildActivity(JumpFail.class).setup().get());
        AtomicBoolean common = new AtomicBoolean();
        await(() -> {
            levels.getCommonResourcesWithCache(1, (resource, data) -> {
                common.set(data != null);
                if (data == null && resource != null) PhonicsResourceManager.INSTANCE.downloadResource(resource.getZipUrl(), null);
                return Unit.INSTANCE;
            });
            return common.get();
        });
        List<PhonicsResource> resources = api(PlanetContentService.class).getPlanetResource(1, "1")
                .subscribeOn(Schedulers.io()).blockingFirst().getData();
        for (PhonicsResource r : resources) r.setPlate(FROM);
        io.reactivex.Completable.fromAction(() -> StarkidsDatabase.getInstance().getPhonicsResourceDataDao().save(resources))
                .subscribeOn(Schedulers.io()).blockingAwait();
        // the planet content screen has the ball's zips downloaded as it lists them
        PhonicsResource read = resources.stream().filter(r -> r.getContent() == 6 && r.getTemplate().equals("read")).findFirst().get();
        await(() -> {
            if (PhonicsResourceManager.INSTANCE.getResourceData(read.getZipUrl(), PictureParkReadBean.class) != null) return true;
            PhonicsResourceManager.INSTANCE.downloadResource(read.getZipUrl(), null);
            return false;
        });
    }

    private <T> T api(Class<T> service) {
        return RetrofitHelper.getInstance(ApplicationProxy.getAppInstance()).create(service);
    }

    private List<UserVoice> voices() {
        return api(PhonicsApiService.class).getUserVoices(UNIT).subscribeOn(Schedulers.io()).blockingFirst().getData();
    }

    private PictureParkReadEnterPageActivity enterPage() {
        // as the planet content screen's picture-park card opens it
        JumpFail planet = Robolectric.buildActivity(JumpFail.class).setup().get();
        PictureParkReadEnterPageActivity.Companion.skipTo(planet, FROM, 1);
        PictureParkReadEnterPageActivity page = Robolectric.buildActivity(PictureParkReadEnterPageActivity.class,
                shadowOf(planet).getNextStartedActivity()).setup().get();
        await(() -> ((android.widget.ImageView) page.findViewById(R.id.picture_book_cover_image_view)).getDrawable() != null);
        return page;
    }

    /** Clicks BUTTON on PAGE and opens the screen it starts. */
    private PictureParkReadRecordActivity open(Activity page, int button) {
        page.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(PictureParkReadRecordActivity.class, next[0]).setup().get();
    }

    @Test
    public void listenReadsEveryPageThenOffersToRecord() {
        enterPlanet("13900000161");
        PictureParkReadRecordActivity read = open(enterPage(), R.id.phs_pb_enter_page_listen);
        await(() -> read.getPictures().size() == 4);
        read.findViewById(R.id.phs_sliding_play).performClick();
        await(() -> read.findViewById(R.id.listen_again) != null && read.findViewById(R.id.listen_again).isShown());
        assertEquals(3, read.getPosition());
        assertEquals(read.getString(R.string.phs_record),
                ((android.widget.TextView) read.findViewById(R.id.right_text_view)).getText().toString());
    }

}
