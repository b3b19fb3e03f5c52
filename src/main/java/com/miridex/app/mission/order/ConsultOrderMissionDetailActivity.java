/*
 * Selects order type 0 for the shared order mission detail screen.
 */
package com.miridex.app.mission.order;

/**
 * @description 询购任务详情
 */
public class ConsultOrderMissionDetailActivity extends OrderMissionDetailActivity {

    @Override
    public int getOrderType() {
        return 0;
    }
}
