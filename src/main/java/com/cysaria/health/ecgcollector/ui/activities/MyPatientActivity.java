/*
 * Shows the user's patients with an expandable search bar. Setup configures the toolbar and title
 * bar and embeds a SearchPatientFragment in the search layout. A second patient fragment, declared
 * in the layout, is loaded with all patients. The search fragment is reloaded with an empty name
 * whenever the bar starts toggling, and with the typed keyword when a search finishes. Every load
 * goes through initData with a map keyed by PARAMETER_PATIENT_NAME.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.ui.fragments.SearchPatientFragment;
import com.cysaria.health.ecgcollector.widget.SearchViewLayout;

import java.util.HashMap;
import java.util.Map;

public class MyPatientActivity extends BaseActivity {
    @Override
    protected BasePresenter initPresenter() {
        // This screen uses no presenter, so the base activity receives null.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_patient);
        initViews();
        initData();
    }

    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");//隐藏toolbar标题
        // Zero content insets let the title bar span the full toolbar width.
        toolbar.setContentInsetsRelative(0, 0);
        setSupportActionBar(toolbar);

        NormalTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final SearchPatientFragment searchPatientFragment = new SearchPatientFragment();
        final SearchViewLayout searchViewLayout = findViewById(R.id.search_view_container);
        // The search layout attaches this fragment itself, so the listeners below can run before
        // it is attached.
        searchViewLayout.setExpandedContentSupportFragment(this, searchPatientFragment);
        searchViewLayout.handleToolbarAnimation(toolbar);
        //搜索框提示
        searchViewLayout.setCollapsedHint("搜索");
        searchViewLayout.setExpandedHint("输入患者姓名搜索");
        //搜索框背景色
        ColorDrawable collapsedColor = new ColorDrawable(ContextCompat.getColor(this, R.color.white));
        ColorDrawable expandedColor = new ColorDrawable(ContextCompat.getColor(this, R.color.default_color_expanded));
        searchViewLayout.setTransitionDrawables(collapsedColor, expandedColor);
        //搜索框点击时初始化数据
        searchViewLayout.setOnToggleAnimationListener(new SearchViewLayout.OnToggleAnimationListener() {
            @Override
            public void onStart(boolean expanding) {
                // At the start of every toggle, whether expanding or collapsing, the fragment is
                // reset with an empty name, but only if it is attached.
                if (searchPatientFragment.isAdded()) {
                    Map<String, Object> parameter = new HashMap<>();
                    parameter.put(SearchPatientFragment.PARAMETER_PATIENT_NAME, "");
                    searchPatientFragment.initData(parameter);
                }
            }

            @Override
            public void onFinish(boolean expanded) {

            }
        });
        //点击搜索时
        searchViewLayout.setSearchListener(new SearchViewLayout.SearchListener() {
            @Override
            public void onFinished(String searchKeyword) {
                // The keyword is passed through as typed; unlike onStart, this path does not check
                // isAdded.
                Map<String, Object> parameter = new HashMap<>();
                parameter.put(SearchPatientFragment.PARAMETER_PATIENT_NAME, searchKeyword);
                searchPatientFragment.initData(parameter);
            }
        });
    }

    private void initData() {
        // This is the fragment declared in the layout, not the search instance above. It is loaded
        // with the all-patients query token rather than a name.
        SearchPatientFragment searchPatientFragment = (SearchPatientFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_patient);
        if (searchPatientFragment.isAdded()) {
            Map<String, Object> parameter = new HashMap<>();
            parameter.put(SearchPatientFragment.PARAMETER_PATIENT_NAME, "code:All");//所有患者
            searchPatientFragment.initData(parameter);
        }
    }
}
