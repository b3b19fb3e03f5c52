/*
 * Uses the OrderMissionDetailActivity screen with getOrderType fixed at 1.
 */
package com.miridex.app.mission.order;

public class RushOrderMissionDetailActivity extends OrderMissionDetailActivity {
    @Override
    public int getOrderType() {
        return 1;
    }

}
