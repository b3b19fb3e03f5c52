package com.miridex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.base.BaseFragment;

/**
 * The five tabs: 0 原创, 1 限时抢, 2 榜单, 3 任务, 4 我.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final String[] TAB_LABELS = {"原创", "限时抢", "榜单", "任务", "我"};
    private static final int[] TAB_ICONS = {R.drawable.tab_home_btn, R.drawable.tab_square_btn,
            R.drawable.tab_communication_btn, R.drawable.tab_message_btn, R.drawable.tab_selfinfo_btn};

    private final View[] tabViews = new View[TAB_LABELS.length];
    private final Fragment[] fragments = new Fragment[TAB_LABELS.length];
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewGroup tabs = (ViewGroup) findViewById(android.R.id.tabs);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAB_LABELS.length; i++) {
            View tabView = inflater.inflate(R.layout.tab_item_view, tabs, false);
            ((ImageView) tabView.findViewById(R.id.imageview)).setImageResource(TAB_ICONS[i]);
            ((TextView) tabView.findViewById(R.id.textview)).setText(TAB_LABELS[i]);
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            tabs.addView(tabView);
            tabViews[i] = tabView;
        }
        selectTab(0);
    }

    private Fragment createTabFragment(int tab) {
        return new BaseFragment();
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            tabViews[currentTab].setSelected(false);
        }
        if (fragments[tab] == null) {
            fragments[tab] = createTabFragment(tab);
            transaction.add(R.id.realtabcontent, fragments[tab]);
        } else {
            transaction.show(fragments[tab]);
        }
        transaction.commitAllowingStateLoss();
        tabViews[tab].setSelected(true);
        currentTab = tab;
    }

    public void clearRedPoint(int tab) {
        tabViews[tab].findViewById(R.id.iv_tab_red).setVisibility(View.GONE);
    }
}
