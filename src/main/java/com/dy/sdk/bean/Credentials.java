/*
 * Response to a request for temporary upload credentials. The caller checks code, then reads
 * data.credentials for the three access values and data.infoes for where the file goes. The bean
 * is only read through getters and has no setters, so every value comes from the response body.
 */
package com.dy.sdk.bean;

/**
 * 视频临时访问凭证（STS）的返回
 */
public class Credentials {

    /**
     * The status code of the response; callers check it before reading data.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The key id, key secret and security token, which are used together as one set.
         */
        private CredentialsBean credentials;
        /**
         * Where to store the file: scheme, region part, domain, bucket and object name.
         */
        private Infoes infoes;

        public CredentialsBean getCredentials() {
            return credentials;
        }

        public Infoes getInfoes() {
            return infoes;
        }

        public static class CredentialsBean {

            private String AccessKeyId;
            private String AccessKeySecret;
            private String SecurityToken;

            public String getAccessKeyId() {
                return AccessKeyId;
            }

            public String getAccessKeySecret() {
                return AccessKeySecret;
            }

            public String getSecurityToken() {
                return SecurityToken;
            }
        }

        /**
         * 文件所在的存储：endpoint 为 protocol + locatin + "." + domain
         */
        public static class Infoes {

            private String protocol;
            /**
             * The field name and its getter use this spelling as it stands.
             */
            private String locatin;
            private String domain;
            /**
             * The bucket that the object is written into.
             */
            private String bucket;
            /**
             * The object key in that bucket for this file.
             */
            private String object;

            public Infoes() {
            }

            public String getProtocol() {
                return protocol;
            }

            public String getLocatin() {
                return locatin;
            }

            public String getDomain() {
                return domain;
            }

            public String getBucket() {
                return bucket;
            }

            public String getObject() {
                return object;
            }
        }
    }
}
