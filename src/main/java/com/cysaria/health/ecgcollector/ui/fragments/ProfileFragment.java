/*
 * Profile screen that shows the current user's name and hospital above a grouped list of entries,
 * each opening another screen. onViewCreated finds the list view, builds its sections, then fills
 * the header. The settings entry is opened for a result. A RESULT_OK reply from it closes the
 * database, clears the saved username and opens the login screen through the host activity.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.fragments.BaseFragment;
import com.cysaria.health.common.utils.NetworkUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.ui.activities.LoginActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.activities.MyPatientActivity;
import com.cysaria.health.ecgcollector.ui.activities.RemoteHospitalActivity;
import com.cysaria.health.ecgcollector.ui.activities.StatisticsActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.EGGSettingsActivity;
import com.cysaria.health.ecgcollector.ui.activities.settings.SettingsActivity;

public class ProfileFragment extends BaseFragment {
    private QMUIGroupListView mGroupListView;
    /**
     * Links the settings launch to the check in onActivityResult.
     */
    private final int REQUEST_CODE_LAUNCH_SETTINGS = 1001;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupViews();
        initData(view);
    }

    private void initViews(View view) {
        mGroupListView = view.findViewById(R.id.groupListView);
    }

    private void setupViews() {
        setupFunctionListView();
    }

    private void initData(View view) {
        // The header reads the user's fields directly, so a current user must be set by the time
        // this view is created.
        User currentUser = App.getInstance().getCurrentUser();
        ((TextView)view.findViewById(R.id.tv_user_name)).setText(currentUser.getRealName());
        ((TextView)view.findViewById(R.id.tv_user_hospital)).setText(currentUser.getHospitalName());
    }

    /**
     * Sections appear in the order they are added: statistics, my patients, then remote hospital
     * with ECG settings, then settings.
     */
    private void setupFunctionListView() {
        final Context context = getContext();
        QMUIGroupListView.Section section;

        section = QMUIGroupListView.newSection(getContext());
        setupFunctionItem(context, section, "统计", R.drawable.icon_statistics, StatisticsActivity.class);
        section.addTo(mGroupListView);

        // 我的患者
        section = QMUIGroupListView.newSection(getContext());
        setupFunctionItem(context, section, "我的患者", R.drawable.icon_my_patient, MyPatientActivity.class);
        section.addTo(mGroupListView);

        section = QMUIGroupListView.newSection(getContext());
        setupFunctionItem(context, section, "远程医院", R.drawable.icon_remote_hospital, RemoteHospitalActivity.class);
        setupFunctionItem(context, section, "心电图设置", R.drawable.icon_settings_eeg, EGGSettingsActivity.class);
        section.addTo(mGroupListView);

        section = QMUIGroupListView.newSection(getContext());
        // Settings is built here rather than through setupFunctionItem because it must be started
        // for a result on this fragment, which plain startActivity does not do.
        QMUICommonListItemView itemView = mGroupListView.createItemView("设置");
        itemView.setText("设置", R.dimen.sp_16);
        itemView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_settings),R.dimen.dp_22,R.dimen.dp_22);
        itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        section.addItemView(itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling the fragment's startActivityForResult routes the reply to this
                // fragment's onActivityResult rather than only to the activity.
                ProfileFragment.this.startActivityForResult(new Intent(getContext(), SettingsActivity.class), REQUEST_CODE_LAUNCH_SETTINGS);
            }
        });
        section.addTo(mGroupListView);
    }

    /**
     * Shared builder for entries that just open activityClass. The statistics and remote hospital
     * entries need a network connection; when offline they show a toast and open nothing.
     */
    private void setupFunctionItem(final Context context, QMUIGroupListView.Section section, String itemText, int imageID, final Class activityClass) {
        QMUICommonListItemView itemView = mGroupListView.createItemView(itemText);
        itemView.setText(itemText, R.dimen.sp_16);
        itemView.setImageDrawable(ContextCompat.getDrawable(context, imageID),R.dimen.dp_22,R.dimen.dp_22);
        itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        section.addItemView(itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityClass == StatisticsActivity.class && !NetworkUtil.isNetWorkConnected()) { // 请求统计时需要判断网络状态
                    ToastUtil.showToast("网络连接不可用");
                    return;
                }
                if (activityClass == RemoteHospitalActivity.class && !NetworkUtil.isNetWorkConnected()) { // 请求远程医院时需要判断网络状态
                    ToastUtil.showToast("网络连接不可用");
                    return;
                }
                // Uses the context captured when the list was built, not the clicked view's
                // context.
                Intent intent = new Intent(context, activityClass);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the base handling.
        if (requestCode == REQUEST_CODE_LAUNCH_SETTINGS) {
            // A RESULT_OK reply from settings is treated as a logout; any other result leaves the
            // session and database as they are.
            if (resultCode == Activity.RESULT_OK) {
                // 关闭数据库连接
                ECGDBManager.getInstance().recycle();
                // 清除用户登录信息, 防止自动登录导致跳过登录页面
                UserInfoHelper.saveLastUsername("");
                // 重新打开登录页面
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), MainActivity.REQUEST_CODE_LAUNCH_LOGIN);
            }
        }
    }
}
