/*
 * Holder for two play-permission models: PlayGameLimit exposes only a reason code, while
 * PlayGameBean adds duration and hour limits and is Serializable so it can travel through Java
 * serialization.
 */
package com.meta.android.mpg.common.api.bean;

import java.io.Serializable;

public class PlayGameBeans {
    /**
     * canPlayGame defaults to true but has no getter, so only getCanNotPlayReason is readable.
     */
    public static class PlayGameLimit {
        private boolean canPlayGame=true;//是否可以允许游戏
        private int  canNotPlayReason=0;//不能玩游戏的原因
        public int getCanNotPlayReason() {
            return canNotPlayReason;
        }
    }
    /**
     * canPlayGame and remainderTime have no getter and show up only in toString; a freshly built
     * bean reports -1 for remainderTime.
     */
    public static class PlayGameBean implements Serializable {
        private boolean canPlayGame=true;//是否可以允许游戏

        private int  canNotPlayReason=0;//不能玩游戏的原因

        private int durationLimit=60;//时长限制

        private int amHour=8;//早时间限制

        private int pmHour=22;//晚时间限制

        private int weekdaysDuration=90;//平日玩游戏时长

        private int holidayDuration=180;//假日玩游戏时长

        private long remainderTime=-1;//离下次检查的时间

        public int getCanNotPlayReason() {
            return canNotPlayReason;
        }

        public int getDurationLimit() {
            return durationLimit;
        }

        public int getAmHour() {
            return amHour;
        }

        public int getPmHour() {
            return pmHour;
        }

        public int getWeekdaysDuration() {
            return weekdaysDuration;
        }

        public int getHolidayDuration() {
            return holidayDuration;
        }

        @Override
        public String toString() {
            return "PlayGameBean{" +
                    "canPlayGame=" + canPlayGame +
                    ", canNotPlayReason=" + canNotPlayReason +
                    ", durationLimit=" + durationLimit +
                    ", amHour=" + amHour +
                    ", pmHour=" + pmHour +
                    ", weekdaysDuration=" + weekdaysDuration +
                    ", holidayDuration=" + holidayDuration +
                    ", remainderTime=" + remainderTime +
                    '}';
        }
    }

}
