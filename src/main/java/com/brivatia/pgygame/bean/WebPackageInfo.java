/*
 * Mutable holder describing a package: key, version, md5, update time, download URL and a nested
 * ModulesBean, all as strings apart from the bean. Accessors map one to one onto fields with no
 * checks, and toString renders the top-level fields as a single line.
 */
package com.brivatia.pgygame.bean;

public class WebPackageInfo {


    private String key;
    private String version;
    /**
     * Held as plain text; no code here computes a digest, checks it or normalises its case.
     */
    private String md5;
    private String updatetime;
    private String downloadurl;
    private ModulesBean modules;

    /**
     * Accessor names use camel case (DownloadUrl, UpdateTime) while the backing fields are all
     * lower case, so anything that reads field names directly sees downloadurl and updatetime
     * instead.
     */
    public String getDownloadUrl() {
        return downloadurl;
    }

    public String getKey() {
        return key;
    }

    public String getMd5() {
        return md5;
    }

    public ModulesBean getModules() {
        return modules;
    }

    public String getUpdateTime() {
        return updatetime;
    }

    public String getVersion() {
        return version;
    }

    public void setDownloadUrl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModules(ModulesBean modules) {
        this.modules = modules;
    }

    public void setUpdateTime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A separate type from WebInfo.ModulesBean despite the overlap; it adds message, and an
     * instance of one cannot be assigned to the other.
     */
    public static class ModulesBean {
        private String download;
        private String exchange;
        private String member;
        private String message;
        private String messageCenter;
        private String order;
        private String question;
        private String service;

        public String getExchange() {
            return exchange;
        }

        public String getMember() {
            return member;
        }

        public String getMessage() {
            return message;
        }

        public String getMessageCenter() {
            return messageCenter;
        }

        public String getOrder() {
            return order;
        }

        public String getQuestion() {
            return question;
        }

        public String getService() {
            return service;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessageCenter(String messageCenter) {
            this.messageCenter = messageCenter;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setService(String service) {
            this.service = service;
        }
    }

    @Override
    public String toString() {
        // Quotes each string value, so a null field prints as key='null'; modules goes through
        // ModulesBean's inherited Object.toString, giving its class name and hash code rather than
        // its contents, or plain null.
        return "WebPackageInfo{" +
                "key='" + key + '\'' +
                ", version='" + version + '\'' +
                ", md5='" + md5 + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", downloadurl='" + downloadurl + '\'' +
                ", modules=" + modules +
                '}';
    }
}
