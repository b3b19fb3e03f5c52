/*
 * Order mission list for order type 0. Each time the screen resumes, it also asks PushManager to
 * remove push objects 5 and 6.
 */
package com.miridex.app.mission.order;

import com.miridex.app.push.PushManager;

/**
 * @description 询购任务列表
 */
public class ConsultOrderMissionListActivity extends OrderMissionListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.getInstance().removePushObject(5);
        PushManager.getInstance().removePushObject(6);
    }

    @Override
    public int getOrderType() {
        return 0;
    }
}
