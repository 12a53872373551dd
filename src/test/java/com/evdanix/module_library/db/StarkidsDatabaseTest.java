/*
 * Checks the Room database's three DAOs on a worker thread. Upload tasks get generated ids and are
 * updated and deleted by id. A common resource saved again for the same level replaces the earlier
 * row. A phonics resource is replaced when plate, content and template match. The database is one
 * instance shared by the tests.
 */
package com.evdanix.module_library.db;

import com.evdanix.module_library.db.dao.AudioUploadTaskDao;
import com.evdanix.module_library.db.dao.CommonResourceDao;
import com.evdanix.module_library.db.dao.PhonicsResourceDao;
import com.evdanix.module_library.db.entity.AudioUploadTask;
import com.evdanix.module_library.db.entity.CommonResource;
import com.evdanix.module_library.db.entity.PhonicsResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StarkidsDatabaseTest {

    /** Room refuses queries on the main thread; the app runs them on an IO dispatcher. */
    private static <T> T io(Callable<T> work) throws Exception {
        // Each call gets a fresh single thread and shuts it down in finally. get() blocks until
        // the work ends and wraps any exception from it in ExecutionException, which the test
        // methods declare.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void audioUploadTasksGetRowIdsAndAreUpdatedAndDeletedById() throws Exception {
        StarkidsDatabase database = StarkidsDatabase.getInstance();
        // A second getInstance call returns the same object.
        assertSame(database, StarkidsDatabase.getInstance());
        AudioUploadTaskDao dao = database.getAudioUploadTaskDao();

        List<AudioUploadTask> stored = io(() -> {
            // Both tasks are inserted with 0 as the fifth argument, and the stored rows come back
            // with 1 and 2 there, in insertion order.
            dao.insert(new AudioUploadTask(7, 1, "a.mp3", "/rec/a.mp3", 0, 0),
                    new AudioUploadTask(8, 2, "b.mp3", "/rec/b.mp3", 0, 0));
            return dao.getAll();
        });
        assertEquals(Arrays.asList(new AudioUploadTask(7, 1, "a.mp3", "/rec/a.mp3", 1, 0),
                new AudioUploadTask(8, 2, "b.mp3", "/rec/b.mp3", 2, 0)), stored);

        List<AudioUploadTask> left = io(() -> {
            // The update carries 3 as the last value and changes row 2 in place.
            dao.update(new AudioUploadTask(8, 2, "b.mp3", "/rec/b.mp3", 2, 3));
            // This entity matches row 1 only through its fifth value and has blank other fields,
            // yet row 1 goes, so delete matches by key alone.
            dao.delete(new AudioUploadTask(0, 0, "", "", 1, 0));
            return dao.getAll();
        });
        assertEquals(Collections.singletonList(new AudioUploadTask(8, 2, "b.mp3", "/rec/b.mp3", 2, 3)), left);
    }

    @Test
    public void commonResourceSavedAgainUnderItsLevelReplacesTheRow() throws Exception {
        CommonResourceDao dao = StarkidsDatabase.getInstance().getCommonResourceDataDao();
        CommonResource second = new CommonResource(1, "b2", "v2", "lb2", "l2", "zip/2.zip");

        CommonResource[] found = io(() -> {
            dao.save(new CommonResource(1, "b1", "v1", "lb1", "l1", "zip/1.zip"));
            dao.save(second);
            // Level 2 was never saved, so its lookup returns null.
            return new CommonResource[]{dao.getRecord(1), dao.getRecord(2)};
        });
        // Equal to the second object, so the second save overwrote the first under level 1.
        assertEquals(second, found[0]);
        assertNull(found[1]);
    }

    @Test
    public void phonicsResourcesAreKeyedByPlateContentAndTemplate() throws Exception {
        PhonicsResourceDao dao = StarkidsDatabase.getInstance().getPhonicsResourceDataDao();
        PhonicsResource collect = new PhonicsResource(5, "p1", 4, "playCollect", "vb", "v", 3, "zip/c.zip");
        PhonicsResource follow = new PhonicsResource(5, "p1", 4, "playFollow", "vb", "v", 2, "zip/f.zip");
        PhonicsResource collectAgain = new PhonicsResource(6, "p1", 4, "playCollect", "vb2", "v2", 1, "zip/c2.zip");

        PhonicsResource[] found = io(() -> {
            dao.save(Arrays.asList(collect, follow));
            dao.save(Collections.singletonList(collectAgain));
            // collectAgain shares p1, 4 and playCollect with collect, so it replaces collect even
            // though its other fields differ. follow differs in template and stays, and p2 has no
            // row.
            return new PhonicsResource[]{dao.getRecord("p1", 4, "playCollect"),
                    dao.getRecord("p1", 4, "playFollow"), dao.getRecord("p2", 4, "playCollect")};
        });
        assertEquals(collectAgain, found[0]);
        assertEquals(follow, found[1]);
        assertNull(found[2]);
    }
}
