package com.cysaria.health.ecgcollector.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * 旧的"我的"页, 已由 ProfileFragment 取代.
 * 现在只用到它的类名: MainActivity 以 MineFragment.class.getSimpleName() 作为 ProfileFragment 的 tag.
 */
public class MineFragment extends Fragment {
}
