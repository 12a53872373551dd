/*
 * Keeps one PublishSubject per permission that is waiting for the system's answer, keyed by the
 * permission name. A caller stores a subject with setSubjectForPermission and then calls
 * requestPermissions. onRequestPermissionsResult removes each answered permission's subject, emits
 * one Permission and completes it, so a subject serves a single request. setRetainInstance keeps
 * the fragment, and with it the map, when the activity is recreated.
 */
package com.evdanix.module_library.h;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * The headless fragment RxPermissions adds to the activity: it asks the system for permissions
 * and hands each answer to the subject waiting for that permission.
 */
public class PermissionFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private static final String TAG = "RxPermissions";

    private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code come from other requests of this fragment and
        // are ignored.
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The subject is removed rather than read, so a second answer for the same permission
            // finds nothing and is skipped. A permission with no stored subject is skipped as
            // well.
            PublishSubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            // permissions and grantResults are parallel arrays, so index i pairs a name with its
            // answer.
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
            // Completing right after the single onNext ends the subscriber's stream for this
            // request.
            subject.onComplete();
        }
    }

    /** A request already waits for this permission's answer: a new trigger joins it. */
    boolean canRequest(String permission) {
        return subjects.containsKey(permission);
    }

    boolean isGranted(String permission) {
        // The check runs against the host activity; requireActivity throws when the fragment is
        // not attached.
        return requireActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    boolean isRevoked(String permission) {
        return requireActivity().getPackageManager().isPermissionRevokedByPolicy(permission, requireActivity().getPackageName());
    }

    PublishSubject<Permission> getSubjectByPermission(String permission) {
        return subjects.get(permission);
    }

    void setSubjectForPermission(String permission, PublishSubject<Permission> subject) {
        subjects.put(permission, subject);
    }

    void log(String message) {
        Log.d(TAG, message);
    }
}
