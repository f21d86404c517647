/*
 * Holds one module of a lesson: an optional video and question groups, each keyed by a time point.
 * Each group holds question sets, and a set's type decides how its text detail is read. The
 * nesting runs from data, to groups with a time, to sets with type, name, audio, image, gold and
 * answer, to single questions with two images, audio, answer and recording time. Everything is
 * read through getters only.
 */
package com.example.mywhaleai.school.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 一节课某个模块的数据：视频和按时间点分组的题目
 */
public class SchoolData extends BaseCommonBean {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /**
         * 为空时是没有视频的模块
         */
        private String video;
        private List<QuestionBeanX> question;

        public String getVideo() {
            return video;
        }

        public List<QuestionBeanX> getQuestion() {
            return question;
        }

        /**
         * 一个时间点（秒）的题组
         */
        public static class QuestionBeanX {
            /**
             * Seconds kept as text, so callers must parse the value; "90" means a minute and a
             * half.
             */
            private String time;
            private List<DataBean> data;

            public String getTime() {
                return time;
            }

            public List<DataBean> getData() {
                return data;
            }

            /**
             * 一组题，type 1..7 为题型，detail 为题型的 JSON（DetailType*Bean）
             */
            public static class DataBean {
                /**
                 * Type picks the bean for detail: 1 to 3 use DetailTypeOneBean, 4 uses
                 * DetailTypeFourBean, 6 uses DetailTypeSixBean and 7 uses DetailTypeSevenBean.
                 */
                private int type;
                private String name;
                private String audio;
                private String img;
                /**
                 * Detail is JSON text, not an object, and must be parsed on its own with the bean
                 * that matches the type.
                 */
                private String detail;
                /**
                 * As an int, gold defaults to 0.
                 */
                private int gold;
                /**
                 * Besides the detail text, the set carries its own question list of the same type
                 * the DetailType beans hold, and its own answer object.
                 */
                private List<QuestionBean> question;
                private AnswerBean answer;

                public int getType() {
                    return type;
                }

                public String getName() {
                    return name;
                }

                public String getAudio() {
                    return audio;
                }

                public String getImg() {
                    return img;
                }

                public String getDetail() {
                    return detail;
                }

                public int getGold() {
                    return gold;
                }

                public List<QuestionBean> getQuestion() {
                    return question;
                }

                public AnswerBean getAnswer() {
                    return answer;
                }

                /**
                 * answer_correct：正确选项，逗号分隔，A 为第一个
                 */
                public static class AnswerBean {
                    /**
                     * "A,C", for example, marks the first and third options as correct.
                     */
                    private String answer_correct;

                    public String getAnswer_correct() {
                        return answer_correct;
                    }
                }

                /**
                 * 一道小题；answer 为要说出的内容，time 为录音秒数
                 */
                public static class QuestionBean {
                    /**
                     * Kept as text like the group time, so it must be parsed before it is used as
                     * a duration.
                     */
                    private String time;
                    private String img;
                    /**
                     * In type 7, img1 is the partner image that this question's img is matched to.
                     */
                    private String img1;
                    private String audio;
                    private String answer;

                    public String getTime() {
                        return time;
                    }

                    public String getImg() {
                        return img;
                    }

                    public String getImg1() {
                        return img1;
                    }

                    public String getAudio() {
                        return audio;
                    }

                    public String getAnswer() {
                        return answer;
                    }
                }
            }
        }
    }
}
