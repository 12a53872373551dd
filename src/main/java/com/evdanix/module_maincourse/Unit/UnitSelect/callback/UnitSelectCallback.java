/*
 * A listener that receives the parsed unit details and check-in details once each request made by
 * UnitSelectModel succeeds.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.callback;

import com.evdanix.module_maincourse.Unit.UnitSelect.net.PunchInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.net.UnitInfo;

public interface UnitSelectCallback {


    /**
     * 获取单元信息回调
     *
     * @param unitInfo 单元信息
     */
    void onUnitInfo(UnitInfo unitInfo);


    /**
     * 打卡信息
     *
     * @param punchInfo 打卡信息
     */
    void onPunchInfo(PunchInfo punchInfo);
}
