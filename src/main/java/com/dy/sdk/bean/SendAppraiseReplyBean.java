/*
 * Reply to posting a rating. Check code first; on success, data.id is the rating's id and
 * data.contents gives each text piece's cid.
 */
package com.dy.sdk.bean;

import java.util.List;

/**
 * 发布评价的返回：code 0 为成功；data.id 为评价的id，data.contents[i].cid 为每段内容的id
 */
public class SendAppraiseReplyBean {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * The rating id to send back as UpdateAppraise's id when editing.
         */
        private String id;
        private List<ContentsEntity> contents;

        public String getId() {
            return id;
        }

        public List<ContentsEntity> getContents() {
            return contents;
        }

        public static class ContentsEntity {
            /**
             * The id to put in UpdateAppraise.ContentsEntity's cid to edit this piece.
             */
            private String cid;
            private String text;

            public String getCid() {
                return cid;
            }

            public String getText() {
                return text;
            }
        }
    }
}
