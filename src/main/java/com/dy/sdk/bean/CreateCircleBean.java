/*
 * Request body for posting either a circle or a discussion, as laid out above. Callers fill it
 * through setters and nest the three inner types for the visibility, the image list and the target
 * scopes. Which fields to set depends on the kind: a circle sets scopes and leaves pid empty, and
 * a discussion sets pid and has no scopes.
 */
package com.dy.sdk.bean;

import java.util.List;

/**
 * 创建圈子或讨论的请求：
 * 圈子 {acl:{ALL}, needData, ownerType:"10", content, files:{IMG}, scopes:[{ownerId, ownerType}], type:"10"}；
 * 讨论 {acl:{ALL:1}, content, files:{IMG}, type:"20", pid, ownerType:"10", needData}
 */
public class CreateCircleBean {

    /**
     * The visibility object, read back by getAcl.
     */
    private AclEntity acl;
    /**
     * A primitive, so it is false unless setNeedData is called.
     */
    private boolean needData;
    private String ownerType;
    private String content;
    private FilesEntity files;
    /**
     * Only circles carry scopes; each entry names an owner by id and type.
     */
    private List<ScopesEntity> scopes;
    /**
     * "10" for a circle and "20" for a discussion, as in the layouts above.
     */
    private String type;
    /**
     * Set only for a discussion; for a circle it stays null.
     */
    private String pid;

    public void setAcl(AclEntity acl) {
        this.acl = acl;
    }

    public AclEntity getAcl() {
        return acl;
    }

    public void setNeedData(boolean needData) {
        this.needData = needData;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFiles(FilesEntity files) {
        this.files = files;
    }

    public FilesEntity getFiles() {
        return files;
    }

    public void setScopes(List<ScopesEntity> scopes) {
        this.scopes = scopes;
    }

    public List<ScopesEntity> getScopes() {
        return scopes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * ALL：1 所有人可见，0 私密
     */
    public static class AclEntity {
        /**
         * A primitive int, so it is 0 (private) until setALL is called.
         */
        private int ALL;

        public void setALL(int ALL) {
            this.ALL = ALL;
        }
    }

    /**
     * IMG：上传后得到的图片地址
     */
    public static class FilesEntity {
        /**
         * Holds the addresses returned by the image upload, not local paths.
         */
        private List<String> IMG;

        public void setIMG(List<String> IMG) {
            this.IMG = IMG;
        }
    }

    public static class ScopesEntity {
        private String ownerId;
        private String ownerType;

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public void setOwnerType(String ownerType) {
            this.ownerType = ownerType;
        }
    }
}
