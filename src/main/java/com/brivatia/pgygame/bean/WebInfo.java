/*
 * Plain mutable holder for a version string, an update-time string and a nested ModulesBean of six
 * string entries; every getter returns exactly what its setter last stored, and each field is null
 * until set.
 */
package com.brivatia.pgygame.bean;

public class WebInfo {
    private ModulesBean modules;
    /**
     * Kept as a raw string; nothing here parses or checks it as a time, so any format, or null,
     * passes through unchanged.
     */
    private String updateTime;
    private String version;

    public ModulesBean getModules() {
        return modules;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores the reference as given, so later changes made to that ModulesBean show through
     * getModules.
     */
    public void setModules(ModulesBean modules) {
        this.modules = modules;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Static nested, so it can be built without a WebInfo instance; like the outer class it does
     * no validation or defaulting.
     */
    public static class ModulesBean {
        private String exchange;
        private String member;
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
}
