/*
 * Real-name verification result: BaseBean code and message set by the constructor, plus optional
 * AuthInfo data describing the verified user.
 */
package com.meta.android.mpg.common.api.bean;

import com.meta.android.mpg.common.base.BaseBean;

public class RealNameResult extends BaseBean {

    private AuthInfo data;

    /**
     * Only code and message are set, so data stays null and getData returns null for results built
     * here.
     */
    public RealNameResult(int code, String msg) {
        super.setCode(code);
        super.setMessage(msg);
    }

    public AuthInfo getData() {
        return data;
    }


    /**
     * Prints data only; code and message do not appear.
     */
    @Override
    public String toString() {
        return "RealNameResult{" +
                "data=" + data +
                '}';
    }

    /**
     * Only verifyStatus has a getter; the other fields are visible solely through toString.
     */
    public static class AuthInfo {

        private String uuid;
        private String packageName;
        private int verifyStatus;
        private boolean oversea;
        private int cardType;
        private String cardNo;
        private int age;
        private String birthday;

        public int getVerifyStatus() {
            return verifyStatus;
        }

        @Override
        public String toString() {
            return "AuthInfo{" +
                    "uuid='" + uuid + '\'' +
                    ", package_name='" + packageName + '\'' +
                    ", verify_status=" + verifyStatus +
                    ", oversea=" + oversea +
                    ", card_type=" + cardType +
                    ", card_no='" + cardNo + '\'' +
                    ", age=" + age +
                    ", birthday='" + birthday + '\'' +
                    '}';
        }
    }


}
