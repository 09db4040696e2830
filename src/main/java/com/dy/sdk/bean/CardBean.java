/*
 * Holds a response as plain data: an int code plus a DataEntity tree built only from nested static
 * classes with private fields, setters and getters, and no logic of its own. DataEntity carries a
 * server time, two String-keyed maps of untyped values and a list of DiscussEntity items, each
 * pairing one RootEntity with a list of ReplysEntity and two string lists. ScopeEntity and
 * UsrEntity describe typed shapes under fixed field names, with their own detail, counter, file
 * and user-attribute classes. Every setter assigns its argument straight to the field and every
 * getter returns the field, so lists and maps are shared with callers rather than copied. An unset
 * field reads as null, 0 or false, and no call order is required.
 */
package com.dy.sdk.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Top-level holder for a numeric code and the payload. Neither value is validated, and data stays
 * null until setData runs, so a chain such as getData().getDiscuss() must handle a null at either
 * step.
 */
public class CardBean implements Serializable {

    /**
     * Plain int with no range check. 0 is both the default and a value that can be set on purpose,
     * so a reader cannot tell "never set" from "set to 0".
     */
    private int code;
    /**
     * Null until setData is called. The object passed in is kept as is, so later changes to it
     * through another reference show up here.
     */
    private DataEntity data;

    /**
     * Accepts any int, including negatives; nothing is rejected or normalised.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Stores the reference unchanged; passing null clears the payload.
     */
    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the stored instance itself, so setters called on the result change this bean's
     * payload.
     */
    public DataEntity getData() {
        return data;
    }

    /**
     * Payload of the response. Its scope and usr fields are typed HashMap<String, Object>, and
     * nothing in this class converts them into the ScopeEntity or UsrEntity shapes declared beside
     * it, so values read from those maps are Object and need a cast or conversion where they are
     * used.
     */
    public static class DataEntity implements Serializable {
        /**
         * Stored as a long with no unit conversion: the getter returns exactly the value set, and
         * 0 before that.
         */
        private long serverTime;
        /**
         * Declared as the concrete HashMap type, so setScope accepts only a HashMap or a subclass
         * of it, not any Map. The stored map is the caller's own instance.
         */
        private HashMap<String, Object> scope;
        /**
         * Same contract as scope: a caller-owned HashMap with Object values. A change made through
         * the map returned by getUsr is seen by every holder of that map.
         */
        private HashMap<String, Object> usr;
        /**
         * Discussion entries in the order given. The list may be null, empty or hold null
         * elements; this class rejects none of them.
         */
        private List<DiscussEntity> discuss;

        /**
         * Returns the raw long; a result of 0 can mean either unset or an explicit 0.
         */
        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        /**
         * Keeps the given map without copying it; passing null leaves getScope returning null.
         */
        public void setScope(HashMap<String, Object> scope) {
            this.scope = scope;
        }

        public void setUsr(HashMap<String, Object> usr) {
            this.usr = usr;
        }

        public void setDiscuss(List<DiscussEntity> discuss) {
            this.discuss = discuss;
        }

        /**
         * Returns the live map, not a snapshot, so puts and removes on it change this entity.
         */
        public HashMap<String, Object> getScope() {
            return scope;
        }

        public HashMap<String, Object> getUsr() {
            return usr;
        }

        /**
         * Returns the live list; adding or removing items through it changes this entity's
         * discussion set.
         */
        public List<DiscussEntity> getDiscuss() {
            return discuss;
        }

        /**
         * One discussion thread: a single root post, its replies and two string lists. Root and
         * reply classes share most field names but have no common supertype, so code handling both
         * needs two paths or a conversion.
         */
        public static class DiscussEntity implements Serializable {
            /**
             * Null until setRoot is called; a thread with replies but no root is not prevented.
             */
            private RootEntity root;
            /**
             * Replies are kept in the order supplied; no sorting by createTime or any other field
             * happens here.
             */
            private List<ReplysEntity> replys;
            /**
             * scopes and tags are plain string lists shared with the caller. Adding to the list
             * returned by getTags mutates this entity.
             */
            private List<String> scopes;
            private List<String> tags;

            /**
             * Accepts null and replaces any previous root outright; there is no merge of fields.
             */
            public void setRoot(RootEntity root) {
                this.root = root;
            }

            public void setReplys(List<ReplysEntity> replys) {
                this.replys = replys;
            }

            public void setScopes(List<String> scopes) {
                this.scopes = scopes;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }

            public RootEntity getRoot() {
                return root;
            }

            /**
             * Returns null rather than an empty list when no replies were set, so callers must
             * check before iterating.
             */
            public List<ReplysEntity> getReplys() {
                return replys;
            }

            public List<String> getScopes() {
                return scopes;
            }

            public List<String> getTags() {
                return tags;
            }

            /**
             * A reply within a DiscussEntity. Its fields are those of RootEntity minus likeUsr,
             * and it declares its own nested CountEntity and FilesEntity. Those nested types are
             * distinct from RootEntity's, so a RootEntity.CountEntity cannot be passed to setCount
             * here even though the shapes match.
             */
            public static class ReplysEntity implements Serializable {
                /**
                 * The leading underscore carries into the accessor names set_id and get_id, so any
                 * mapping by field or by accessor name sees "_id".
                 */
                private String _id;
                /**
                 * int, so the value is bounded by the int range and is 0 when never set.
                 */
                private int coin;
                private String content;
                /**
                 * Counter group for this reply only; null until set, so reading
                 * getCount().getLikeCount() needs a null check first.
                 */
                private CountEntity count;
                /**
                 * createTime and lastModifyTime are independent longs; nothing here requires
                 * lastModifyTime to be equal to or later than createTime.
                 */
                private long createTime;
                private String desc;
                /**
                 * Holds the three file lists for this reply; null when the reply has no file group
                 * set.
                 */
                private FilesEntity files;
                /**
                 * Named isFocused with accessors setIsFocused and isIsFocused. Under JavaBeans
                 * naming both accessors yield the property name "isFocused", so the pair stays
                 * consistent; renaming the field alone would change the name that field-based
                 * mapping uses.
                 */
                private boolean isFocused;
                private boolean isLiked;
                /**
                 * Not updated automatically by any setter; changing content does not touch this
                 * value.
                 */
                private long lastModifyTime;
                /**
                 * Plain int with no range check; 0 when absent.
                 */
                private int level;
                /**
                 * ownerId and ownerType are separate strings with no check that they are set
                 * together.
                 */
                private String ownerId;
                private String ownerType;
                /**
                 * pOwnerId, pOwnerType and pid are plain strings; nothing here checks that they
                 * are set together or that they match any other entity.
                 */
                private String pOwnerId;
                private String pOwnerType;
                private String pid;
                /**
                 * title and desc are stored as given; null, empty and whitespace-only strings are
                 * all accepted.
                 */
                private String title;
                /**
                 * Null until set, so an empty list and a missing list stay distinct.
                 */
                private List<String> atUsers;


                public void set_id(String _id) {
                    this._id = _id;
                }

                public void setCoin(int coin) {
                    this.coin = coin;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                /**
                 * Replaces the whole counter object; counters are not incremented or merged here.
                 */
                public void setCount(CountEntity count) {
                    this.count = count;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                /**
                 * Stores the caller's FilesEntity, so later edits to its lists show through this
                 * reply.
                 */
                public void setFiles(FilesEntity files) {
                    this.files = files;
                }

                public void setIsFocused(boolean isFocused) {
                    this.isFocused = isFocused;
                }

                public void setIsLiked(boolean isLiked) {
                    this.isLiked = isLiked;
                }

                public void setLastModifyTime(long lastModifyTime) {
                    this.lastModifyTime = lastModifyTime;
                }

                public void setLevel(int level) {
                    this.level = level;
                }

                public void setOwnerId(String ownerId) {
                    this.ownerId = ownerId;
                }

                public void setOwnerType(String ownerType) {
                    this.ownerType = ownerType;
                }

                /**
                 * The upper-case P in setPOwnerId and getPOwnerId comes from the field pOwnerId;
                 * keep accessor and field names aligned when renaming.
                 */
                public void setPOwnerId(String pOwnerId) {
                    this.pOwnerId = pOwnerId;
                }

                public void setPOwnerType(String pOwnerType) {
                    this.pOwnerType = pOwnerType;
                }

                public void setPid(String pid) {
                    this.pid = pid;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setAtUsers(List<String> atUsers) {
                    this.atUsers = atUsers;
                }

                /**
                 * Returns null for a reply that was never given an id; no id is generated.
                 */
                public String get_id() {
                    return _id;
                }

                public int getCoin() {
                    return coin;
                }

                public String getContent() {
                    return content;
                }

                /**
                 * Returns the stored counter object itself; setting a counter on it changes this
                 * reply's counts.
                 */
                public CountEntity getCount() {
                    return count;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public String getDesc() {
                    return desc;
                }

                public FilesEntity getFiles() {
                    return files;
                }

                /**
                 * Boolean getter in is-form; returns false when setIsFocused was never called.
                 */
                public boolean isIsFocused() {
                    return isFocused;
                }

                public boolean isIsLiked() {
                    return isLiked;
                }

                public long getLastModifyTime() {
                    return lastModifyTime;
                }

                public int getLevel() {
                    return level;
                }

                public String getOwnerId() {
                    return ownerId;
                }

                public String getOwnerType() {
                    return ownerType;
                }

                /**
                 * Returns the string exactly as stored, with no trimming or case change.
                 */
                public String getPOwnerId() {
                    return pOwnerId;
                }

                public String getPOwnerType() {
                    return pOwnerType;
                }

                public String getPid() {
                    return pid;
                }

                public String getTitle() {
                    return title;
                }

                public List<String> getAtUsers() {
                    return atUsers;
                }

                /**
                 * Four int counters with no link between them; replyCount, for example, is not
                 * derived from the size of any replies list. Each is 0 until set.
                 */
                public static class CountEntity implements Serializable {
                    private int focusCount;
                    private int likeCount;
                    private int readCount;
                    private int replyCount;

                    public void setFocusCount(int focusCount) {
                        this.focusCount = focusCount;
                    }

                    public void setLikeCount(int likeCount) {
                        this.likeCount = likeCount;
                    }

                    public void setReadCount(int readCount) {
                        this.readCount = readCount;
                    }

                    public void setReplyCount(int replyCount) {
                        this.replyCount = replyCount;
                    }

                    public int getFocusCount() {
                        return focusCount;
                    }

                    public int getLikeCount() {
                        return likeCount;
                    }

                    public int getReadCount() {
                        return readCount;
                    }

                    public int getReplyCount() {
                        return replyCount;
                    }
                }

                /**
                 * Groups string lists under three upper-case field names. The accessors copy that
                 * case (setFILE, getIMG and so on), so changing the field case also changes the
                 * names callers use.
                 */
                public static class FilesEntity implements Serializable {
                    /**
                     * Each of the three lists may be null on its own; a group that only has IMG
                     * set leaves FILE and VIDEO null.
                     */
                    private List<String> FILE;
                    private List<String> IMG;
                    private List<String> VIDEO;

                    public void setFILE(List<String> FILE) {
                        this.FILE = FILE;
                    }

                    public void setIMG(List<String> IMG) {
                        this.IMG = IMG;
                    }

                    public void setVIDEO(List<String> VIDEO) {
                        this.VIDEO = VIDEO;
                    }

                    public List<String> getFILE() {
                        return FILE;
                    }

                    public List<String> getIMG() {
                        return IMG;
                    }

                    public List<String> getVIDEO() {
                        return VIDEO;
                    }
                }
            }

            /**
             * The opening post of a DiscussEntity. Its field set matches ReplysEntity plus
             * likeUsr, and its CountEntity and FilesEntity are again its own nested types, so
             * moving data between root and reply objects means copying field by field.
             */
            public static class RootEntity implements Serializable {
                private String _id;
                private int coin;
                private String content;
                /**
                 * Separate type from the reply counter group even though both hold the same four
                 * ints.
                 */
                private CountEntity count;
                private long createTime;
                private String desc;
                /**
                 * Null when the root post has no file group; each list inside may be null too.
                 */
                private FilesEntity files;
                /**
                 * Same isFocused naming rule as in ReplysEntity: the boolean accessors are
                 * setIsFocused and isIsFocused.
                 */
                private boolean isFocused;
                private boolean isLiked;
                private long lastModifyTime;
                private int level;
                private String ownerId;
                private String ownerType;
                private String pOwnerId;
                private String pOwnerType;
                private String pid;
                private String title;
                private List<String> atUsers;
                /**
                 * Extra list found only on RootEntity. Its size and count.likeCount are stored
                 * separately, so nothing keeps them equal; e.g. three entries here can sit beside
                 * a likeCount of 0.
                 */
                private List<String> likeUsr;

                /**
                 * Returns the live list, or null if setLikeUsr was never called.
                 */
                public List<String> getLikeUsr() {
                    return likeUsr;
                }

                public void setLikeUsr(List<String> likeUsr) {
                    this.likeUsr = likeUsr;
                }

                public void set_id(String _id) {
                    this._id = _id;
                }

                public void setCoin(int coin) {
                    this.coin = coin;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setCount(CountEntity count) {
                    this.count = count;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setFiles(FilesEntity files) {
                    this.files = files;
                }

                public void setIsFocused(boolean isFocused) {
                    this.isFocused = isFocused;
                }

                public void setIsLiked(boolean isLiked) {
                    this.isLiked = isLiked;
                }

                public void setLastModifyTime(long lastModifyTime) {
                    this.lastModifyTime = lastModifyTime;
                }

                public void setLevel(int level) {
                    this.level = level;
                }

                public void setOwnerId(String ownerId) {
                    this.ownerId = ownerId;
                }

                public void setOwnerType(String ownerType) {
                    this.ownerType = ownerType;
                }

                public void setPOwnerId(String pOwnerId) {
                    this.pOwnerId = pOwnerId;
                }

                public void setPOwnerType(String pOwnerType) {
                    this.pOwnerType = pOwnerType;
                }

                public void setPid(String pid) {
                    this.pid = pid;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setAtUsers(List<String> atUsers) {
                    this.atUsers = atUsers;
                }

                public String get_id() {
                    return _id;
                }

                public int getCoin() {
                    return coin;
                }

                public String getContent() {
                    return content;
                }

                public CountEntity getCount() {
                    return count;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public String getDesc() {
                    return desc;
                }

                public FilesEntity getFiles() {
                    return files;
                }

                public boolean isIsFocused() {
                    return isFocused;
                }

                public boolean isIsLiked() {
                    return isLiked;
                }

                public long getLastModifyTime() {
                    return lastModifyTime;
                }

                public int getLevel() {
                    return level;
                }

                public String getOwnerId() {
                    return ownerId;
                }

                public String getOwnerType() {
                    return ownerType;
                }

                public String getPOwnerId() {
                    return pOwnerId;
                }

                public String getPOwnerType() {
                    return pOwnerType;
                }

                public String getPid() {
                    return pid;
                }

                public String getTitle() {
                    return title;
                }

                public List<String> getAtUsers() {
                    return atUsers;
                }

                /**
                 * Same four counters as ReplysEntity.CountEntity but a separate class; a change to
                 * one shape is not picked up by the other.
                 */
                public static class CountEntity implements Serializable {
                    private int focusCount;
                    private int likeCount;
                    private int readCount;
                    private int replyCount;

                    public void setFocusCount(int focusCount) {
                        this.focusCount = focusCount;
                    }

                    public void setLikeCount(int likeCount) {
                        this.likeCount = likeCount;
                    }

                    public void setReadCount(int readCount) {
                        this.readCount = readCount;
                    }

                    public void setReplyCount(int replyCount) {
                        this.replyCount = replyCount;
                    }

                    public int getFocusCount() {
                        return focusCount;
                    }

                    public int getLikeCount() {
                        return likeCount;
                    }

                    public int getReadCount() {
                        return readCount;
                    }

                    public int getReplyCount() {
                        return replyCount;
                    }
                }

                /**
                 * Own copy of the three-list file group for RootEntity; adding a list here does
                 * not add it to the reply or scope versions.
                 */
                public static class FilesEntity implements Serializable {
                    private List<String> FILE;
                    private List<String> IMG;
                    private List<String> VIDEO;

                    public void setFILE(List<String> FILE) {
                        this.FILE = FILE;
                    }

                    public void setIMG(List<String> IMG) {
                        this.IMG = IMG;
                    }

                    public void setVIDEO(List<String> VIDEO) {
                        this.VIDEO = VIDEO;
                    }

                    public List<String> getFILE() {
                        return FILE;
                    }

                    public List<String> getIMG() {
                        return IMG;
                    }

                    public List<String> getVIDEO() {
                        return VIDEO;
                    }
                }
            }
        }

        /**
         * Typed view of a scope holding one detail entry under a single fixed field name. It has
         * no map or list, so a scope under any other name has no slot here.
         */
        public static class ScopeEntity implements Serializable {

            // field name matches the JSON key used for (de)serialization
            private ScopeDetailEntity SC56d67124595bc233307ab7e4;

            /**
             * Replaces the single detail entry; null clears it.
             */
            public void setSC56d67124595bc233307ab7e4(ScopeDetailEntity SC56d67124595bc233307ab7e4) {
                this.SC56d67124595bc233307ab7e4 = SC56d67124595bc233307ab7e4;
            }

            /**
             * Returns null when no detail entry was set.
             */
            public ScopeDetailEntity getSC56d67124595bc233307ab7e4() {
                return SC56d67124595bc233307ab7e4;
            }

            /**
             * Describes one scope: id string, title, description, tags, two timestamps, counters
             * and files. scopeId is its own field and is not tied to the field name under which
             * ScopeEntity stores this object.
             */
            public static class ScopeDetailEntity {
                /**
                 * This counter group has discussCount on top of the four counters the post classes
                 * use.
                 */
                private CountEntity count;
                /**
                 * createTime and lastModifyTime are independent longs, returned exactly as set.
                 */
                private long createTime;
                private String desc;
                private FilesEntity files;
                private long lastModifyTime;
                /**
                 * Free string; no check that it is non-null or unique.
                 */
                private String scopeId;
                private String title;
                /**
                 * Tag strings in the order given, shared with the caller.
                 */
                private List<String> tags;

                public void setCount(CountEntity count) {
                    this.count = count;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setFiles(FilesEntity files) {
                    this.files = files;
                }

                public void setLastModifyTime(long lastModifyTime) {
                    this.lastModifyTime = lastModifyTime;
                }

                public void setScopeId(String scopeId) {
                    this.scopeId = scopeId;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setTags(List<String> tags) {
                    this.tags = tags;
                }

                public CountEntity getCount() {
                    return count;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public String getDesc() {
                    return desc;
                }

                public FilesEntity getFiles() {
                    return files;
                }

                public long getLastModifyTime() {
                    return lastModifyTime;
                }

                public String getScopeId() {
                    return scopeId;
                }

                public String getTitle() {
                    return title;
                }

                public List<String> getTags() {
                    return tags;
                }

                /**
                 * Five independent int counters, each 0 until set; none is computed from another.
                 */
                public static class CountEntity {
                    /**
                     * Counter present only in this scope-level group, absent from the post counter
                     * classes.
                     */
                    private int discussCount;
                    private int focusCount;
                    private int likeCount;
                    private int readCount;
                    private int replyCount;

                    public void setDiscussCount(int discussCount) {
                        this.discussCount = discussCount;
                    }

                    public void setFocusCount(int focusCount) {
                        this.focusCount = focusCount;
                    }

                    public void setLikeCount(int likeCount) {
                        this.likeCount = likeCount;
                    }

                    public void setReadCount(int readCount) {
                        this.readCount = readCount;
                    }

                    public void setReplyCount(int replyCount) {
                        this.replyCount = replyCount;
                    }

                    public int getDiscussCount() {
                        return discussCount;
                    }

                    public int getFocusCount() {
                        return focusCount;
                    }

                    public int getLikeCount() {
                        return likeCount;
                    }

                    public int getReadCount() {
                        return readCount;
                    }

                    public int getReplyCount() {
                        return replyCount;
                    }
                }

                /**
                 * Same three upper-case list fields as the post file groups, declared as a
                 * separate type.
                 */
                public static class FilesEntity {
                    private List<String> FILE;
                    private List<String> IMG;
                    private List<String> VIDEO;

                    public void setFILE(List<String> FILE) {
                        this.FILE = FILE;
                    }

                    public void setIMG(List<String> IMG) {
                        this.IMG = IMG;
                    }

                    public void setVIDEO(List<String> VIDEO) {
                        this.VIDEO = VIDEO;
                    }

                    public List<String> getFILE() {
                        return FILE;
                    }

                    public List<String> getIMG() {
                        return IMG;
                    }

                    public List<String> getVIDEO() {
                        return VIDEO;
                    }
                }
            }
        }

        /**
         * Typed user section with two fixed fields of different types: the first holds a
         * SimpleUserEntity, whose attributes carry only basic contact fields, the second a
         * FullUserEntity, whose attributes add certification and pass groups.
         */
        public static class UsrEntity implements Serializable {

            // field names match the JSON keys used for (de)serialization
            private SimpleUserEntity u87;
            /**
             * A different type from u87, so a value read from one field cannot be stored in the
             * other without conversion.
             */
            private FullUserEntity u89;

            /**
             * Stores the reference as given; null clears the slot.
             */
            public void setU87(SimpleUserEntity u87) {
                this.u87 = u87;
            }

            public void setU89(FullUserEntity u89) {
                this.u89 = u89;
            }

            /**
             * Returns null when no simple user was set.
             */
            public SimpleUserEntity getU87() {
                return u87;
            }

            public FullUserEntity getU89() {
                return u89;
            }

            /**
             * Same outer fields as SimpleUserEntity (attrs, id, usr), but its AttrsEntity is a
             * different nested class, so the two user types are not interchangeable.
             */
            public static class FullUserEntity implements Serializable {
                /**
                 * Null until set; code reaching into getAttrs().getBasic() must check both steps.
                 */
                private AttrsEntity attrs;
                private String id;
                /**
                 * usr is a string list kept apart from id; nothing here requires id to appear in
                 * it.
                 */
                private List<String> usr;

                public void setAttrs(AttrsEntity attrs) {
                    this.attrs = attrs;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setUsr(List<String> usr) {
                    this.usr = usr;
                }

                public AttrsEntity getAttrs() {
                    return attrs;
                }

                public String getId() {
                    return id;
                }

                public List<String> getUsr() {
                    return usr;
                }

                /**
                 * Three optional attribute groups. Each getter returns null when its group was
                 * never set, so getCertification().getStatus() needs a null check first.
                 */
                public static class AttrsEntity implements Serializable {
                    /**
                     * Basic contact group for the full user; its type is distinct from the simple
                     * user's basic group.
                     */
                    private BasicEntity basic;
                    private CertificationEntity certification;
                    private PassEntity pass;

                    public void setBasic(BasicEntity basic) {
                        this.basic = basic;
                    }

                    public void setCertification(CertificationEntity certification) {
                        this.certification = certification;
                    }

                    public void setPass(PassEntity pass) {
                        this.pass = pass;
                    }

                    public BasicEntity getBasic() {
                        return basic;
                    }

                    public CertificationEntity getCertification() {
                        return certification;
                    }

                    public PassEntity getPass() {
                        return pass;
                    }

                    /**
                     * One free-text status string; no set of allowed values is checked here.
                     */
                    public static class PassEntity implements Serializable {
                        private String status;

                        public void setStatus(String status) {
                            this.status = status;
                        }

                        public String getStatus() {
                            return status;
                        }
                    }

                    /**
                     * Flat set of string fields plus a long time. Its email and phone are separate
                     * from those in BasicEntity, so the two groups can hold different values for
                     * the same user.
                     */
                    public static class CertificationEntity implements Serializable {
                        /**
                         * Stored as given; no format check is done on email or phone.
                         */
                        private String email;
                        private String grade;
                        private String intention;
                        private String phone;
                        private String realName;
                        private String school;
                        /**
                         * Independent of PassEntity.status; setting one does not update the other.
                         */
                        private String status;
                        private String subject;
                        /**
                         * long stored with no unit conversion; 0 until set.
                         */
                        private long time;

                        public void setEmail(String email) {
                            this.email = email;
                        }

                        public void setGrade(String grade) {
                            this.grade = grade;
                        }

                        public void setIntention(String intention) {
                            this.intention = intention;
                        }

                        public void setPhone(String phone) {
                            this.phone = phone;
                        }

                        public void setRealName(String realName) {
                            this.realName = realName;
                        }

                        public void setSchool(String school) {
                            this.school = school;
                        }

                        public void setStatus(String status) {
                            this.status = status;
                        }

                        public void setSubject(String subject) {
                            this.subject = subject;
                        }

                        public void setTime(long time) {
                            this.time = time;
                        }

                        public String getEmail() {
                            return email;
                        }

                        public String getGrade() {
                            return grade;
                        }

                        public String getIntention() {
                            return intention;
                        }

                        public String getPhone() {
                            return phone;
                        }

                        public String getRealName() {
                            return realName;
                        }

                        public String getSchool() {
                            return school;
                        }

                        public String getStatus() {
                            return status;
                        }

                        public String getSubject() {
                            return subject;
                        }

                        public long getTime() {
                            return time;
                        }
                    }

                    /**
                     * Contact pair for the full user; same fields as SimpleUserEntity's
                     * BasicEntity but a distinct type.
                     */
                    public static class BasicEntity implements Serializable {
                        /**
                         * Plain strings with no format check; null until set.
                         */
                        private String email;
                        private String phone;

                        public void setEmail(String email) {
                            this.email = email;
                        }

                        public void setPhone(String phone) {
                            this.phone = phone;
                        }

                        public String getEmail() {
                            return email;
                        }

                        public String getPhone() {
                            return phone;
                        }
                    }
                }
            }

            /**
             * Reduced user shape whose attributes hold only the basic group.
             */
            public static class SimpleUserEntity implements Serializable {
                private AttrsEntity attrs;
                private String id;
                private List<String> usr;

                public void setAttrs(AttrsEntity attrs) {
                    this.attrs = attrs;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setUsr(List<String> usr) {
                    this.usr = usr;
                }

                public AttrsEntity getAttrs() {
                    return attrs;
                }

                public String getId() {
                    return id;
                }

                public List<String> getUsr() {
                    return usr;
                }

                /**
                 * Only the basic group exists here, with no certification or pass accessors, so
                 * converting a FullUserEntity to this type drops those groups.
                 */
                public static class AttrsEntity implements Serializable {
                    private BasicEntity basic;

                    public void setBasic(BasicEntity basic) {
                        this.basic = basic;
                    }

                    public BasicEntity getBasic() {
                        return basic;
                    }

                    /**
                     * Distinct from FullUserEntity's BasicEntity; converting between them means
                     * copying email and phone by hand.
                     */
                    public static class BasicEntity implements Serializable {
                        private String email;
                        private String phone;

                        public void setEmail(String email) {
                            this.email = email;
                        }

                        public void setPhone(String phone) {
                            this.phone = phone;
                        }

                        public String getEmail() {
                            return email;
                        }

                        public String getPhone() {
                            return phone;
                        }
                    }
                }
            }
        }
    }
}
