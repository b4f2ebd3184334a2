/*
 * Response model whose data holds a list of results, each pairing a string key with an integer hit
 * flag and params carrying whiteList, needRealName and configId strings. Code and message come
 * from BaseBean, and the nested toString methods print the whole tree for logging.
 */
package com.meta.android.mpg.common.api.bean;

import com.meta.android.mpg.common.base.BaseBean;

import java.util.List;

public class ControllerBean extends BaseBean {

    private DataBean data;


    public DataBean getData() {
        return data;
    }


    @Override
    public String toString() {
        return "ControllerBean{" +
                "msg=" + super.getMessage() +
                "code=" + super.getCode() +
                "data=" + data +
                '}';
    }

    public static class DataBean {


        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }


        @Override
        public String toString() {
            return "DataBean{" +
                    "results=" + results +
                    '}';
        }

        public static class ResultsBean {

            private String key;
            /**
             * Exposed by getHit as a raw int; the code here gives its values no meaning.
             */
            private int isHit;
            private ParamsBean params;

            public String getKey() {
                return key;
            }


            public int getHit() {
                return isHit;
            }


            public ParamsBean getParams() {
                return params;
            }

            @Override
            public String toString() {
                return "ResultsBean{" +
                        "key='" + key + '\'' +
                        ", isHit=" + isHit +
                        ", params=" + params +
                        '}';
            }

            public static class ParamsBean {

                /**
                 * needRealName is kept as a string rather than a boolean; configId has no getter
                 * and shows up only in toString.
                 */
                private String whiteList;
                private String needRealName;
                private String configId;

                public String getWhiteList() {
                    return whiteList;
                }


                public String getNeedRealName() {
                    return needRealName;
                }

                @Override
                public String toString() {
                    return "ParamsBean{" +
                            "white_list='" + whiteList + '\'' +
                            ", need_real_name='" + needRealName + '\'' +
                            ", configId='" + configId + '\'' +
                            '}';
                }
            }
        }
    }
}
