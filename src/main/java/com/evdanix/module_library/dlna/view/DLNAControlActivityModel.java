/*
 * Wraps ClingManager's control calls for the control screen, turning each success or failure
 * callback into a call on the view it was initialized with. Every request goes through the
 * ClingManager singleton, and results come back through IDLNAControlActivityView methods rather
 * than return values, so the view must tolerate them arriving at any later time.
 */
package com.evdanix.module_library.dlna.view;

import android.content.Context;
import android.util.Log;

import com.evdanix.module_library.decouple.ModelLifecycle;
import com.evdanix.module_library.dlna.controller.callback.ClingControlCallback;
import com.evdanix.module_library.dlna.controller.callback.ClingControlReceiver;
import com.evdanix.module_library.dlna.entity.ClingPositionResponse;
import com.evdanix.module_library.dlna.entity.constraint.IResponse;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.view.constraint.IDLNAControlActivityModel;
import com.evdanix.module_library.dlna.view.constraint.IDLNAControlActivityView;

import org.fourthline.cling.support.model.PositionInfo;

public class DLNAControlActivityModel implements ModelLifecycle, IDLNAControlActivityModel {

    private static final String TAG = "DLNAControlActivityModel";
    private IDLNAControlActivityView mView;

    @Override
    public void init(Context context) {
        // The Context passed in must be the control screen itself, since it is cast to
        // IDLNAControlActivityView; any other Context throws ClassCastException, and every later
        // callback depends on mView being set here.
        mView = (IDLNAControlActivityView) context;
    }

    @Override
    public void play() {
        ClingManager.getInstance().play(new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                mView.onPlayResponse(true);
            }

            @Override
            public void failure(IResponse response) {
                mView.onPlayResponse(false);
            }
        });
    }

    @Override
    public void pause() {
        ClingManager.getInstance().pause(new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                mView.onPauseResponse(true);
            }

            @Override
            public void failure(IResponse response) {
                mView.onPauseResponse(false);
            }
        });
    }

    @Override
    public void stop() {
        ClingManager.getInstance().stop(new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                mView.onStopResponse(true);
            }

            @Override
            public void failure(IResponse response) {
                mView.onStopResponse(false);
            }
        });
    }

    @Override
    public void playNew() {
        ClingManager.getInstance().playNew(new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                mView.onPlayNewResponse(true);
            }

            @Override
            public void failure(IResponse response) {
                mView.onPlayNewResponse(false);
            }
        });
    }

    @Override
    public void getVolume() {
        // Data arrives through receive; success does nothing, and failure reports -1, which the
        // view treats as no usable volume.
        ClingManager.getInstance().getVolume(new ClingControlReceiver() {
            @Override
            public void receive(IResponse response) {
                // Relies on the response carrying an Integer; any other type fails the cast.
                mView.onGetVolumeResponse((Integer) response.getResponse());
            }

            @Override
            public void success(IResponse response) {

            }

            @Override
            public void failure(IResponse response) {
                mView.onGetVolumeResponse(-1);
            }
        });
    }

    @Override
    public void setVolume(int volume) {
        ClingManager.getInstance().setVolume(volume, new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                mView.onSetVolumeResponse(true);
            }

            @Override
            public void failure(IResponse response) {
                mView.onSetVolumeResponse(false);
            }
        });
    }

    @Override
    public void getPosition() {
        // receive delivers the elapsed seconds; success and failure both report -1, so the view
        // counts them as failed readings and only receive can reset its failure count.
        ClingManager.getInstance().getProgress(new ClingControlReceiver() {
            @Override
            public void receive(IResponse response) {
                PositionInfo info = ((ClingPositionResponse) response).getResponse();
                // Elapsed seconds narrowed to int, matching the seconds scale of the seek bar.
                mView.onGetProgressResponse((int) info.getTrackElapsedSeconds());
            }

            @Override
            public void success(IResponse response) {
                Log.i(TAG, "get position succeed");
                mView.onGetProgressResponse(-1);
            }

            @Override
            public void failure(IResponse response) {
                Log.i(TAG, "get position failed");
                mView.onGetProgressResponse(-1);
            }
        });
    }

    @Override
    public void seekProgress(int progress) {
        // Converts the seek bar's seconds to thousandths before sending, so 90 becomes 90000.
        ClingManager.getInstance().setProgress(progress * 1000, new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                mView.onSeekProgressResponse(true);
            }

            @Override
            public void failure(IResponse response) {
                mView.onSeekProgressResponse(false);
            }
        });
    }
}
