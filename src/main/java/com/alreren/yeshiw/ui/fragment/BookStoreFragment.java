/*
 * Hosts the store screen: a search bar that opens SearchActivity and four tabs that switch child
 * fragments inside fl_container. A tab's fragment is created and added the first time that tab is
 * selected and only shown after that. Every other existing child is hidden in the same
 * transaction, so switching tabs keeps each child's state. onAttachFragment picks up children that
 * the child FragmentManager re-attaches, so the fields point at them and setSelection does not add
 * a second copy.
 */
package com.alreren.yeshiw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.ui.activity.SearchActivity;

/**
 * 商店内容主页
 */

public class BookStoreFragment extends Fragment {
    public LinearLayout searchLayout;
    /**
     * Each tab field stays null until its tab is first selected or the child manager re-attaches
     * an instance. setSelection and hideAllFragments both check for null.
     */
    public StoreJXFragment jxFragment;
    public StoreNanFragment nanFragment;
    public StoreNvFragment nvFragment;
    public StoreWBFragment wbFragment;
    public FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_store,null);
        searchLayout = view.findViewById(R.id.layout_search);

        // The child manager ties the tab fragments to this fragment's lifecycle rather than the
        // activity's.
        fragmentManager = getChildFragmentManager();

        // The first tab is shown before any click.
        setSelection(0);
        // The four tabs above the container: 精选, 男生, 女生, 完本.
        int[] tabIds = {R.id.tv_tab_jx, R.id.tv_tab_nan, R.id.tv_tab_nv, R.id.tv_tab_wb};
        for (int i = 0; i < tabIds.length; i++) {
            // The index is copied into a final local so each listener captures its own tab, 0 to 3
            // in the order of tabIds.
            final int index = i;
            view.findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(index);
                }
            });
        }
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 根据传入的 index 参数来设置选中的 tab 页。
     *
     * @param index 每个 tab 页对应的下标。0 表示精选，1 表示男生，2 表示女生，3 表示完本。
     */
    public final void setSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideAllFragments(transaction);
        // An index outside 0..3 falls to default, so the transaction only hides every child and
        // commits.
        switch (index) {
            case 0:
                if (jxFragment == null) {
                    // 如果该Fragment为空，则创建一个并添加到界面上
                    jxFragment = new StoreJXFragment();
                    transaction.add(R.id.fl_container, jxFragment);
                } else {
                    // 如果该Fragment不为空，则直接将它显示出来
                    transaction.show(jxFragment);
                }
                break;
            case 1:
                if (nanFragment == null) {
                    // 如果该Fragment为空，则创建一个并添加到界面上
                    nanFragment = new StoreNanFragment();
                    transaction.add(R.id.fl_container, nanFragment);
                } else {
                    // 如果该Fragment不为空，则直接将它显示出来
                    transaction.show(nanFragment);
                }
                break;
            case 2:
                if (nvFragment == null) {
                    // 如果该Fragment为空，则创建一个并添加到界面上
                    nvFragment = new StoreNvFragment();
                    transaction.add(R.id.fl_container, nvFragment);
                } else {
                    // 如果该Fragment不为空，则直接将它显示出来
                    transaction.show(nvFragment);
                }
                break;
            case 3:
                if (wbFragment == null) {
                    // 如果该Fragment为空，则创建一个并添加到界面上
                    wbFragment = new StoreWBFragment();
                    transaction.add(R.id.fl_container, wbFragment);
                } else {
                    // 如果该Fragment不为空，则直接将它显示出来
                    transaction.show(wbFragment);
                }
                break;
            default:
                break;
        }
        // Each field is assigned before the commit runs, so a later call hides or shows that
        // instance instead of creating another.
        transaction.commit();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A field is filled only while it is still null, so an instance created by setSelection is
        // never replaced. The branches are tried in order and the first match wins.
        if (jxFragment == null && childFragment instanceof StoreJXFragment) {
            jxFragment = (StoreJXFragment) childFragment;
        }else if (nanFragment == null && childFragment instanceof StoreNanFragment) {
            nanFragment = (StoreNanFragment) childFragment;
        }else if (nvFragment == null && childFragment.getClass() == StoreNvFragment.class) {
            // The exact class, since StoreNanFragment extends StoreNvFragment.
            nvFragment = (StoreNvFragment) childFragment;
        }else if (wbFragment == null && childFragment instanceof StoreWBFragment) {
            wbFragment = (StoreWBFragment) childFragment;
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    public final void hideAllFragments(FragmentTransaction transaction) {
        // Null fields are skipped because their tab has not been opened or restored.
        if (jxFragment != null) {
            transaction.hide(jxFragment);
        }
        if (nanFragment != null) {
            transaction.hide(nanFragment);
        }
        if (nvFragment != null) {
            transaction.hide(nvFragment);
        }
        if (wbFragment != null) {
            transaction.hide(wbFragment);
        }
    }
}
