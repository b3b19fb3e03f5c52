/*
 * Order type 1 version of the order list, which on each resume also asks PushManager to remove
 * push objects 7 and 8.
 */
package com.miridex.app.mission.order;

import com.miridex.app.push.PushManager;

public class RushOrderMissionListActivity extends OrderMissionListActivity {

    @Override
    protected void onResume() {
        super.onResume();

        PushManager.getInstance().removePushObject(7);
        PushManager.getInstance().removePushObject(8);
    }

    @Override
    public int getOrderType() {
        return 1;
    }

}
