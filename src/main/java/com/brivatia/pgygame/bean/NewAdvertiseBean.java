/*
 * Holds one advertisement entry: where it points (url, apiUrl, target), the media to show, its
 * validity flags and timestamps, and a map of timing values. The entry and its nested media type
 * both implement Serializable, so the whole object graph can go through Java serialization, for
 * example as an Intent extra. All members are plain getters and setters with no checks, and
 * nothing here works out validity from the timestamps.
 */
package com.brivatia.pgygame.bean;

import java.io.Serializable;
import java.util.HashMap;

public class NewAdvertiseBean implements Serializable {
    /**
     * isExternal : false
     * parseTiming : true
     * timings : {"start_ts":1499866800,"end_ts":1502546399,"day_start":11,"day_end":20,"week_list":[0,1,2,3,4,5,6]}
     * timing_type_id : 0
     * isValid : false
     */

    private boolean isExternal;
    /**
     * Must stay Serializable for the outer object to serialize. A non-serializable value here
     * would make writeObject throw NotSerializableException.
     */
    private AdvertiseMedias medias;
    private boolean parseTiming;
    /**
     * Declared as HashMap, whose type is itself Serializable, with Long values; for example, key
     * start_ts maps to 1499866800 in the sample above.
     */
    private HashMap<String, Long> timings;
    private int timing_type_id;
    private String url;
    private String apiUrl;
    /**
     * A stored flag only. This class never derives it from effective_time_ts or expire_time_ts.
     */
    private boolean isValid;
    private long effective_time_ts;
    private long expire_time_ts;
    private String target;

    public String getApiUrl() {
        return apiUrl;
    }

    public long getEffective_time_ts() {
        return effective_time_ts;
    }

    public long getExpire_time_ts() {
        return expire_time_ts;
    }

    public AdvertiseMedias getMedias() {
        return medias;
    }

    public String getTarget() {
        return target;
    }

    public int getTiming_type_id() {
        return timing_type_id;
    }

    public HashMap<String, Long> getTimings() {
        return timings;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The setters for isExternal and isValid are named setExternal and setValid, so bean-style
     * tools see properties named external and valid.
     */
    public boolean isExternal() {
        return isExternal;
    }

    public boolean isParseTiming() {
        return parseTiming;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setEffective_time_ts(long effective_time_ts) {
        this.effective_time_ts = effective_time_ts;
    }

    public void setExpire_time_ts(long expire_time_ts) {
        this.expire_time_ts = expire_time_ts;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public void setMedias(AdvertiseMedias medias) {
        this.medias = medias;
    }

    public void setParseTiming(boolean parseTiming) {
        this.parseTiming = parseTiming;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTiming_type_id(int timing_type_id) {
        this.timing_type_id = timing_type_id;
    }

    public void setTimings(HashMap<String, Long> timings) {
        this.timings = timings;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    /**
     * medias prints through Object.toString because AdvertiseMedias does not override it, so the
     * output shows a class name and hash rather than its fields.
     */
    @Override
    public String toString() {
        return "NewAdvertiseBean{" +
                "isExternal=" + isExternal +
                ", medias=" + medias +
                ", parseTiming=" + parseTiming +
                ", timings=" + timings +
                ", timing_type_id=" + timing_type_id +
                ", url='" + url + '\'' +
                ", apiUrl='" + apiUrl + '\'' +
                ", isValid=" + isValid +
                ", effective_time_ts=" + effective_time_ts +
                ", expire_time_ts=" + expire_time_ts +
                ", target='" + target + '\'' +
                '}';
    }

    /**
     * Static nested, so it can be created and deserialized without an outer NewAdvertiseBean
     * instance.
     */
    public static class AdvertiseMedias implements MediaSize, Serializable {
        /**
         * banner_id : 10000003
         * height : 231
         * width : 823
         * media_id : 977
         * position_id : 2
         * content_type : application/octet-stream
         */

        private int banner_id;
        private int height;
        private int width;
        private int media_id;
        private int position_id;
        private String media_url;
        private String content_type;

        public int getBanner_id() {
            return banner_id;
        }

        /**
         * Satisfies MediaSize by returning the stored height unchanged, with no scaling; for the
         * sample above that is 231. getCalculateWidth does the same with width, giving 823.
         */
        @Override
        public int getCalculateHeight() {
            return height;
        }

        @Override
        public int getCalculateWidth() {
            return width;
        }

        public String getContent_type() {
            return content_type;
        }

        public int getHeight() {
            return height;
        }

        public int getMedia_id() {
            return media_id;
        }

        public String getMedia_url() {
            return media_url;
        }

        public int getPosition_id() {
            return position_id;
        }

        public int getWidth() {
            return width;
        }

        public void setBanner_id(int banner_id) {
            this.banner_id = banner_id;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMedia_id(int media_id) {
            this.media_id = media_id;
        }

        public void setMedia_url(String media_url) {
            this.media_url = media_url;
        }

        public void setPosition_id(int position_id) {
            this.position_id = position_id;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
