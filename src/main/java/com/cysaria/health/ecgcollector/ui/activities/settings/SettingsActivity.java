/*
 * Shows settings as a grouped list: rows that open other screens, a row that checks for an app
 * upgrade, and a row that opens an external chat link. A logout button confirms in a dialog and
 * finishes with RESULT_OK. onCreate inflates the layout, then initViews must find mGroupListView
 * before setupFunctionListView builds rows from it. The upgrade row hands off to
 * SettingsPresenter, and the SettingsView callbacks at the bottom show a loading tip, open the
 * forced-upgrade screen or offer an optional download. Both dialog fields are created lazily,
 * reused across calls, and closed in onDestroy.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.SPUtils;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.dialog.VersionUpgradeDialogFragment;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.manager.VersionUpgradeManager;
import com.cysaria.health.ecgcollector.mvp.presenter.mine.SettingsPresenter;
import com.cysaria.health.ecgcollector.mvp.view.mine.SettingsView;
import com.cysaria.health.ecgcollector.ui.activities.VersionMustBeUpgradeActivity;

public class SettingsActivity extends BaseActivity<SettingsView, SettingsPresenter> implements SettingsView {
    // 分组列表布局
    private QMUIGroupListView mGroupListView;
    // 清理缓存Item
    private QMUICommonListItemView mCacheItem;
    // 检测更新对话框
    private QMUITipDialog mCheckUpgradeDialog;
    // 版本升级对话框
    private QMUIDialog mVersionUpgradeDialog;


    @Override
    protected SettingsPresenter initPresenter() {
        return new SettingsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Order matters: setupFunctionListView and cleanCache both use mGroupListView, which stays
        // null until initViews assigns it.
        initViews();
        setupFunctionListView();
        setupEvents();
    }

    protected void initViews() {
        mGroupListView = findViewById(R.id.groupListView);
    }

    /**
     * 清理缓存
     */
    private void cleanCache() {
        // This is only a timed UI update: a loading tip appears, and 1500 ms later it is dismissed
        // and the cache row's detail text becomes "0M".
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(SettingsActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在清理...")
                .create();
        tipDialog.show();
        // postDelayed queues the Runnable on the main thread, so it can touch the dialog and the
        // list row directly.
        mGroupListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
                mCacheItem.setDetailText("0M");
            }
        }, 1500);
    }

    /**
     * 设置其他相关事件
     */
    private void setupEvents() {
        // btn_logout has to exist in activity_settings; otherwise findViewById returns null and
        // setOnClickListener throws.
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showLogoutWarningDialog();
            }
        });
    }

    /**
     * 退出登录提示Dialog
     */
    private void showLogoutWarningDialog() {
        // The dialog has two actions: the negative-styled one, with 0 passed as its icon resource,
        // confirms logout, and the cancel one only closes the dialog.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("退出登录")
                .setMessage("是否确认要退出登录")
                .addAction(0, "退出登录", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // RESULT_OK is set before onBackPressed finishes the activity, so a caller
                        // that used startActivityForResult sees it only when logout was confirmed;
                        // the cancel path sets no result.
                        SettingsActivity.this.setResult(RESULT_OK);
                        onBackPressed();
                    }
                })
                .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 初始化分组列表便签
     */
    private void setupFunctionListView() {
        // 账号与安全
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(this);
        // setupFunctionItem adds a chevron row that starts the given activity class when tapped.
        setupFunctionItem(this, section, "账号与安全", SecurityCenterActivity.class);

        section.addTo(mGroupListView);
        // 帮助与反馈、版本升级
        QMUIGroupListView.Section helpSection = QMUIGroupListView.newSection(this);
        setupFunctionItem(this, helpSection, "帮助与反馈", FeedbackActivity.class);
        // 更新
        QMUICommonListItemView newVersionUpdateItem = mGroupListView.createItemView("版本升级");
        newVersionUpdateItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        helpSection.addItemView(newVersionUpdateItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two independent checks guard the request: first the flag read through SPUtils,
                // then the in-memory VersionUpgradeManager singleton. Only when neither reports a
                // download does the presenter start a new version check.
                boolean isVersionDownloading = SPUtils.isVersionDownloading();
                if(isVersionDownloading) {
                    ToastUtil.showToast("版本更新已经在下载中, 请查看通知中心");
                } else {
                    if (VersionUpgradeManager.getInstance().isDownloading()) {
                        ToastUtil.showToast("版本更新已经在后台下载了,片刻后有弹窗推送给您");
                    } else {
                        mPresenter.checkUpgradeVersion();
                    }
                }
            }
        });
        helpSection.addTo(mGroupListView);

        QMUIGroupListView.Section contactSection = QMUIGroupListView.newSection(this);
        QMUICommonListItemView contactUs = mGroupListView.createItemView("联系客服");
        contactUs.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        contactSection.addItemView(contactUs, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a custom-scheme URI through ACTION_VIEW. When no installed app handles
                    // the scheme, startActivity throws ActivityNotFoundException, and the catch
                    // shows a toast instead of letting the app crash.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000000";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("请检查是否安装QQ");
                }
            }
        });
        contactSection.addTo(mGroupListView);
    }

    /**
     * 配置缓存item
     */
    private void setupCacheItem(QMUIGroupListView.Section section) {
        // Builds the cache row and stores it in mCacheItem, which cleanCache later updates; the
        // starting detail text is a fixed string, not a measured size.
        mCacheItem = mGroupListView.createItemView("清理病例缓存");
        mCacheItem.setDetailText("150.5M");
        mCacheItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        section.addItemView(mCacheItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCache();
            }
        });
    }


    /**
     * 设置item
     */
    private void setupFunctionItem(final Context context, QMUIGroupListView.Section section, String text ,  final Class clz) {
        // The listener captures context and clz, so each row starts its own activity class with a
        // plain Intent that carries no extras.
        QMUICommonListItemView item = mGroupListView.createItemView(text);
        item.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        section.addItemView(item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, clz);
                context.startActivity(intent);
            }
        });
    }

    /**
     * ----------------------------------
     * 版本更新相关交互业务相关
     */

    @Override
    public void showLoading() {
        // The tip dialog is built once and reused, so repeated checks show the same instance
        // instead of stacking new ones.
        if (mCheckUpgradeDialog == null) {
            mCheckUpgradeDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("检测更新中...")
                    .create();
        }
        mCheckUpgradeDialog.show();
    }

    @Override
    public void hideLoading() {
        // Assumes showLoading has already run, since only showLoading creates mCheckUpgradeDialog.
        // dismiss() removes its window; the dialog is kept so the next check can show it again.
        mCheckUpgradeDialog.dismiss();
    }

    @Override
    public void onVersionMustBeUpgrade(VersionResponse versionResponse) {
        // The response travels as an extra keyed by the simple class name, so
        // VersionMustBeUpgradeActivity has to read it back with
        // VersionResponse.class.getSimpleName().
        Intent intent = new Intent(this,VersionMustBeUpgradeActivity.class);
        intent.putExtra(VersionResponse.class.getSimpleName(), versionResponse);
        startActivity(intent);
    }

    @Override
    public void showHasVersionUpgrade(final VersionResponse versionResponse) {
        // The dialog is built only on the first call, so its title, message and download URL come
        // from the versionResponse passed then; later calls re-show that same dialog.
        // OptUtil.optString wraps the "v"-prefixed version shown in the title.
        if (mVersionUpgradeDialog == null) {
            mVersionUpgradeDialog = new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("发现新版本" + OptUtil.optString("v" + versionResponse.getVersion()) + " 非wifi环境是否下载")
                    .setMessage(versionResponse.getVersionDesc())
                    .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction("下载更新", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // Each tap creates a new fragment, passes the download URL as its only
                            // argument, and shows it through the support FragmentManager under the
                            // tag VersionUpgradeDialog.
                            VersionUpgradeDialogFragment versionUpgradeDialog = new VersionUpgradeDialogFragment();
                            Bundle bundle = new Bundle();
                            // The fragment reads the download URL from this argument key.
                            bundle.putString(VersionUpgradeDialogFragment.EXTRA_DOWNLOAD_URL, versionResponse.getUrl());
                            versionUpgradeDialog.setArguments(bundle);
                            versionUpgradeDialog.show(getSupportFragmentManager(), "VersionUpgradeDialog");
                        }
                    })
                    .create();

        }
        mVersionUpgradeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still on screen before the activity goes away avoids
        // Android's leaked-window error; a dialog that exists but is hidden is left as it is.
        if(mVersionUpgradeDialog != null && mVersionUpgradeDialog.isShowing()) {
            mVersionUpgradeDialog.dismiss();
            mVersionUpgradeDialog.cancel();
            mVersionUpgradeDialog = null;
        }

        if(mCheckUpgradeDialog != null && mCheckUpgradeDialog.isShowing()) {
            mCheckUpgradeDialog.dismiss();
            mCheckUpgradeDialog.cancel();
            mCheckUpgradeDialog = null;
        }
    }
}
