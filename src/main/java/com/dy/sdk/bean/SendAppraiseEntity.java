/*
 * Request body for posting a rating with text on a course or a live session. Callers build the
 * content and score entities, set them together with the type and target, and send the bean.
 */
package com.dy.sdk.bean;

import java.util.List;

/**
 * 发布评价的请求：{contents:[{text}], scores:{vote}, type:"course"|"live", target}
 */
public class SendAppraiseEntity {

    /**
     * Each entry becomes one text piece; the reply gives every piece its own cid.
     */
    private List<ContentsEntity> contents;
    private ScoresEntity scores;
    private String type;
    /**
     * The id of the course or live session being rated.
     */
    private String target;

    public void setContents(List<ContentsEntity> contents) {
        this.contents = contents;
    }

    public void setScores(ScoresEntity scores) {
        this.scores = scores;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public static class ContentsEntity {
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * vote：1 赞，2 一般，3 差
     */
    public static class ScoresEntity {
        private int vote;

        public void setVote(int vote) {
            this.vote = vote;
        }
    }
}
