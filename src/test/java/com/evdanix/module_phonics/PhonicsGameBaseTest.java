package com.evdanix.module_phonics;

import android.content.Intent;
import android.view.View;

import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.decouple.BlankModel;
import com.evdanix.module_library.decouple.DoAttach;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_phonics.base.PhonicsBaseActivity;
import com.evdanix.module_phonics.base.PhonicsResourceInfo;
import com.evdanix.module_phonics.bean.PhonicsResourceData;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What PhonicsBaseActivity gives every game: its resource, read from the planet's Room rows and
 * the zip on the file host, and the study result with its settlement.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonicsGameBaseTest extends PhonicsServerTest {

    /** The smallest game: it only keeps the resource it was given. */
    public static class Game extends PhonicsBaseActivity<BlankModel> {
        PhonicsResourceData data;

        @Override
        public PhonicsResourceInfo getResourceInfo() {
            return new PhonicsResourceInfo(getFrom(), 2, "learn", PhonicsResourceData.class);
        }

        @Override
        public <T extends PhonicsResourceData> void onResourceDataReady(T data) {
            this.data = data;
        }

        @Override
        protected void doCreate() {
        }

        @Override
        protected DoAttach<BlankModel> setModel() {
            return new DoAttach<BlankModel>() {
                @Override
                public Class<? extends BlankModel> getModelClass() {
                    return BlankModel.class;
                }

                @Override
                public int getRootLayoutId() {
                    return R.layout.phs_activity_play_enter;
                }
            };
        }
    }

    @Test
    public void gameGetsItsResourceAndItsResultIsKeptAndShown() throws Exception {
        login("13900000150");
        // what the level screen stores: the common resources; and the planet screen: ball "s" of planet 1
        commonResource(1);
        RxRequestFactory requests = new RxRequestFactory(host);
        List<PhonicsResource> ball = call(requests.create(PlanetContentService.class).getPlanetResource(1, "s")).getData();
        ball.forEach(resource -> {
            resource.setPlate("s,1");
            PhonicsResourceManager.INSTANCE.downloadResource(resource.getZipUrl(), null);
        });
        Executors.newSingleThreadExecutor().submit(() -> StarkidsDatabase.getInstance().getPhonicsResourceDataDao().save(ball)).get();
        await(() -> PhonicsResourceManager.INSTANCE.getResourceData("zip/phonics_1000.zip", PhonicsResourceData.class) != null);

        Game game = Robolectric.buildActivity(Game.class, new Intent(host, Game.class)
                .putExtra("from", "s,1").putExtra("Level", 1)).setup().get();
        await(() -> game.data != null);
        assertEquals(1000, game.data.getUnitId());

        AtomicReference<Integer> stars = new AtomicReference<>();
        game.submitStudyInfo(game.data.getUnitId(), 1, game.countStar(game.data.getMaxStar(), 0), "", 0, 0, star -> {
            stars.set(star);
            game.showScoreSettlementDialog(star, () -> Unit.INSTANCE, false, null, null, null, "Next");
            return Unit.INSTANCE;
        });
        await(() -> stars.get() != null);
        assertEquals(3, (int) stars.get());
        View dialog = game.getWindow().getDecorView().findViewWithTag(
                "com.evdanix.module_phonics.dialog.settlement_dialog.ScoreStarSettlementDialog");
        assertTrue(dialog.findViewById(R.id.phs_settlement_star_3).isSelected());
        // the step is kept: the ball goes on with its next game
        Result<PlanetContentBean> content = call(requests.create(PlanetContentService.class).getPlanetContent(1, 1, "s"));
        assertEquals("play", content.getData().getTemplate());
    }

    @Test
    public void gameWithoutItsResourceLeaves() {
        login("13900000151");
        // ball "t" was never opened on the planet screen, so nothing of it is stored
        Game game = Robolectric.buildActivity(Game.class, new Intent(host, Game.class)
                .putExtra("from", "t,1").putExtra("Level", 1)).setup().get();
        await(game::isFinishing);
        assertFalse(game.data != null);
    }
}
