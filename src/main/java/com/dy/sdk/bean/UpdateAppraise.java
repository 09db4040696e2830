/*
 * Request body for editing a posted rating: the rating id and the pieces to change.
 */
package com.dy.sdk.bean;

import java.util.List;

/**
 * 修改评价的请求：{id, contents:[{cid, text}]}
 */
public class UpdateAppraise {

    private String id;
    private List<ContentsEntity> contents;

    public void setId(String id) {
        this.id = id;
    }

    public void setContents(List<ContentsEntity> contents) {
        this.contents = contents;
    }

    public static class ContentsEntity {
        /**
         * The piece id from SendAppraiseReplyBean; it picks which piece the new text replaces.
         */
        private String cid;
        private String text;

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
