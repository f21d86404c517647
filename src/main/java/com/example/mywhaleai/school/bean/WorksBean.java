/*
 * Response wrapper for the works made in one lesson. Each ItemWorksShowBean carries course name,
 * time, user name, years, image, head portrait, uid, a teacher audio and an own audio, plus a
 * playing flag that a list can toggle to mark whose audio is running.
 */
package com.example.mywhaleai.school.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 一节课的作品列表
 */
public class WorksBean extends BaseCommonBean {
    private List<ItemWorksShowBean> data;

    public List<ItemWorksShowBean> getData() {
        return data;
    }

    /**
     * One work entry. Every field except playing has a getter only, so after parsing only playing
     * can change.
     */
    public static class ItemWorksShowBean {
        private String course_name;
        private String time;
        private String user_name;
        private String years;
        private String img;
        private String head_portrait;
        private String uid;
        private String teacher_audio;
        private String audio;
        /**
         * 正在播放，只在本地使用
         */
        private transient boolean playing;

        public String getCourse_name() {
            return course_name;
        }

        public String getTime() {
            return time;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getYears() {
            return years;
        }

        public String getImg() {
            return img;
        }

        public String getHead_portrait() {
            return head_portrait;
        }

        public String getUid() {
            return uid;
        }

        public String getTeacher_audio() {
            return teacher_audio;
        }

        public String getAudio() {
            return audio;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }
}
