/*
 * Requests Android runtime permissions and reports the outcome as RxJava streams. Each call checks
 * every permission, and a granted one becomes an immediate result. The others share a retained
 * headless RxPermissionsFragment, which keeps one PublishSubject per pending permission and asks
 * the system for the new ones. When the result callback arrives, the fragment emits and completes
 * each matching subject. requestEach concatenates the per-permission streams in input order, and
 * request folds them into a single all-granted flag.
 */
package com.cysaria.health.common.rxpermissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * 基于 RxJava 的运行时权限申请: 通过一个无界面的 Fragment 发起申请并接收结果
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 申请权限, 全部授予时发出 true, 否则发出 false(只发出一次)
     */
    public Observable<Boolean> request(final String... permissions) {
        // toList waits for every result, so the Boolean comes only after all answers arrive. With
        // no permissions the list is empty and the answer is true.
        return requestEach(permissions)
                .toList()
                .map(new Function<List<Permission>, Boolean>() {
                    @Override
                    public Boolean apply(List<Permission> results) {
                        for (Permission permission : results) {
                            if (!permission.granted) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .toObservable();
    }

    /**
     * 申请权限, 按顺序为每个权限发出一个结果
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // defer postpones the checks and any system dialog until subscription, so the grant state
        // is read when the stream is subscribed, not when it is built.
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                // concat subscribes to each source only after the previous one completes, which is
                // why each subject must complete after emitting its result.
                return Observable.concat(requestImplementation(permissions));
            }
        });
    }

    /**
     * 权限是否已授予(6.0 以下安装时即授予)
     */
    public boolean isGranted(String permission) {
        // Below API 23 permissions are granted at install, so the runtime check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private List<Observable<Permission>> requestImplementation(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>(permissions.length);
        List<String> toRequest = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(permission, true)));
                continue;
            }
            // The fragment is looked up or added only once some permission is not yet granted.
            if (fragment == null) {
                fragment = getFragment();
            }
            PublishSubject<Permission> subject = fragment.mSubjects.get(permission);
            if (subject == null) {
                // 同一权限已在申请中时共用一个结果
                subject = PublishSubject.create();
                fragment.mSubjects.put(permission, subject);
                toRequest.add(permission);
            }
            results.add(subject);
        }
        // Only permissions without a pending subject go to the system. If every permission was
        // granted or already pending, no dialog starts and fragment may still be null.
        if (!toRequest.isEmpty()) {
            fragment.requestPermissionsFromUser(toRequest.toArray(new String[toRequest.size()]));
        }
        return results;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before requestPermissions is
            // called on it.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * 无界面的 Fragment, 接收权限申请结果
     */
    public static class RxPermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;

        private final Map<String, PublishSubject<Permission>> mSubjects = new HashMap<>();

        public RxPermissionsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps mSubjects alive across configuration changes while a
            // request is pending.
            setRetainInstance(true);
        }

        @TargetApi(Build.VERSION_CODES.M)
        void requestPermissionsFromUser(@NonNull String[] permissions) {
            requestPermissions(permissions, REQUEST_CODE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Results for any other request code are not from this fragment's request and are
            // ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // Removing the subject lets a later request for the same permission open a new
                // dialog. A permission with no subject is skipped.
                PublishSubject<Permission> subject = mSubjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                // If grantResults is shorter than permissions, for example empty, the missing
                // entries count as denied.
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
