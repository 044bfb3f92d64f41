/*
 * Supplies the quick reply messages, seeding the local LitePal table with four built-in Chinese
 * and English phrases whenever the table is found empty.
 */
package com.sd.quantum.email.utils;

import com.sd.quantum.email.table.LocalQuickMsg;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

import unnamed.UuidUtil;

public class QuickMsgUtil {
    private static String[] quickArray = {
            "好的，我确认后再给您回复",
            "收到，非常感谢您提供的信息",
            "邮件已收到，我将尽快处理该事项",
            "太棒了，热烈庆祝"
    };

    /**
     * Matched to quickArray by index, so both arrays must keep the same length and order.
     */
    private static String[] quickArrayEn = {
            "Ok, I'll get back to you after confirmation",
            "Roger that. Thank you very much for your information",
            "The email has been received and I will deal with the matter as soon as possible",
            "That's great. Big celebration"
    };

    private static void init() {
        // Seeds only when the table has no rows at all, so deleting every message brings the
        // defaults back on the next listing.
        if(LitePal.count(LocalQuickMsg.class) == 0){
            for (int i=0; i< quickArray.length; i++) {
                LocalQuickMsg lqm = new LocalQuickMsg();
                lqm.setSerial_num(i);
                lqm.setUuid(UuidUtil.randomUuid());
                lqm.setCreate_time(""+ new Date().getTime());
                lqm.setMsg(quickArray[i]);
                lqm.setMsgEn(quickArrayEn[i]);
                lqm.setMsgType("1");
                lqm.save();
            }
        }
    }

    public static List<LocalQuickMsg> listQuickMessages() {
        init();
        // Descending serial_num puts the last seeded phrase first, serial 3 before serial 0.
        return LitePal.order("serial_num desc").find(LocalQuickMsg.class);
    }
}
