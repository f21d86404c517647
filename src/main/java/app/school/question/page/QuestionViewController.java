/*
 * Shows one question inside a container by switching on the item's type and inflating the matching
 * ViewStub layout once. It then feeds that layout the item's detail JSON, parsed into a per-type
 * bean. Option, select, nine-grid and line types report through QuestionResultView and then
 * CompleteListener. The two image types run a spoken-answer flow through an audio player and
 * report codes through ResultListener. Inflated views, the adapter, the players and their
 * listeners are cached in fields and reused on later binds, and those listeners read currentItem,
 * questionIndex and the parsed beans when they fire. setQuestionIndex, setVideoView and
 * setScoreManager must be called before bind, because the image types use those values during
 * bind.
 */
package app.school.question.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.main.school.adapter.OptionAdapter;
import app.client.main.speech.evaluate.ScoreManager;
import app.core.common.util.ImageLoader;
import app.client.main.util.JsonUtil;
import app.core.common.school.helper.QuestionPlayer;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.DetailTypeFourBean;
import com.example.mywhaleai.school.bean.DetailTypeOneBean;
import com.example.mywhaleai.school.bean.DetailTypeSevenBean;
import com.example.mywhaleai.school.bean.DetailTypeSixBean;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.school.view.QuestionResultView;
import com.example.mywhaleai.school.view.SchoolQuestionItemSelectVIew;
import com.example.mywhaleai.school.view.SchoolQuestionLineVIew;
import com.example.mywhaleai.school.view.SchoolQuestionNineVIew;
import com.example.mywhaleai.view.MyVideoView;

import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 题目视图控制器，负责题目视图的创建与管理
 * 核心功能：根据题型动态显示对应视图、管理视图与数据的交互
 */
public class QuestionViewController {
    private RelativeLayout container;
    private Context context;
    /**
     * Replaced on each bind. The cached callbacks read this field when they fire, so they act on
     * the item from the latest bind.
     */
    private SchoolData.DataBeanX.QuestionBeanX.DataBean currentItem;
    /**
     * Index into the sub-question list for the image types. It also decides whether this is the
     * last sub-question, which controls the gold and whether the result view is shown.
     */
    private int questionIndex;
    private QuestionResultView resultView;
    private ScoreManager scoreManager;
    private MyVideoView videoView;

    /**
     * Set to the item's gold only for the last sub-question and to 0 otherwise. The image-type
     * listeners pass it on for a correct answer.
     */
    private int gold = 0;
    private ResultListener answerListener;
    private CompleteListener completeListener;

    // 题干音频是否尚未播放
    private boolean audioPending = true;

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setVideoView(MyVideoView videoView) {
        this.videoView = videoView;
    }

    // ===================== 公共方法：初始化与数据绑定 =====================
    public void bind(Context context, RelativeLayout container, QuestionResultView resultView, SchoolData.DataBeanX.QuestionBeanX.DataBean item) {
        // All fields are stored before the type switch because each show method reads them.
        this.currentItem=item;
        this.container = container;
        this.context = context;

        this.resultView = resultView;
        // 隐藏所有视图，避免之前视图的残留
        hideAllViews();

        // 根据题目类型创建对应的视图
        switch (currentItem.getType()) {
            // Types 1 and 2 share the option list. A type outside 1 to 7 leaves every view hidden.
            case 1:
            case 2:
                showOptionList();
                break;
            case 3:
                showItemSelect();
                break;
            case 4:
                showFitImage();
                break;
            case 5:
                showCenterImage();
                break;
            case 6:
                showNineGridView();
                break;
            case 7:
                showLineView();
                break;
        }
    }

    public void setAnswerListener(ResultListener answerListener) {
        this.answerListener = answerListener;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setScoreManager(ScoreManager scoreManager) {
        this.scoreManager = scoreManager;
    }

    // ===================== 视图创建与管理 =====================
    private void showOptionList() {
        // Each ViewStub is inflated at most once, since inflating replaces the stub in the
        // hierarchy. Afterwards the cached view is only made visible again.
        ViewStub optionsStub = container.findViewById(R.id.school_question_option_view_stub);
        if (optionsView == null) {
            optionsView = optionsStub.inflate();
        }
        optionsView.setVisibility(View.VISIBLE);

        RecyclerView optionsList = optionsView.findViewById(R.id.school_question_option_list_rv);
        if (!TextUtils.isEmpty(currentItem.getAudio())) {
            QuestionPlayer.play(currentItem.getAudio());
        }
        if (currentItem != null) {
            oneDetail = JsonUtil.fromJson(currentItem.getDetail(), DetailTypeOneBean.class);
            if (oneDetail == null) return;
            if (oneDetail.getQuestion() != null && oneDetail.getQuestion().size() > 0) {
                                // One column per option, so three options form a single row of
                                // three.
                                optionsList.setLayoutManager(new GridLayoutManager(context, oneDetail.getQuestion().size()));
                // 首次创建适配器
                if (optionAdapter == null) {
                    // The adapter and its click listener are built on the first bind only; later
                    // binds pass the new options and answer to updateData. The listener keeps
                    // working because it reads the currentItem field rather than a captured item.
                    optionAdapter = new OptionAdapter(context, oneDetail.getQuestion(), oneDetail.getAnswer());
                    optionsList.setAdapter(optionAdapter);
                    optionAdapter.setOnOptionClickListener(new OptionAdapter.OptionClickListener() {
                        @Override
                        public void onOptionClick(int pos) {
                            // Every click the adapter reports opens the result view with the
                            // item's gold. Its onOtherManage callback hides the view and reports
                            // completion as true.
                            resultView.setVisibility(View.VISIBLE);
                            resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
                                @Override
                                public void onOtherManage() {
                                    resultView.setVisibility(View.GONE);
                                    if (completeListener != null) {
                                        completeListener.onComplete(true);
                                    }

                                }
                            });
                            //选对答对
                            resultView.showGold(currentItem.getGold());
                        }
                    });
                } else {
                    optionAdapter.updateData(oneDetail.getQuestion(), oneDetail.getAnswer());
                }
            }
        }
    }

    private void showItemSelect() {
        ViewStub itemSelectStub = container.findViewById(R.id.school_question_item_select_view_stub);
        if (itemSelectView == null) {
            itemSelectView = itemSelectStub.inflate();
        }
        itemSelectView.setVisibility(View.VISIBLE);

        SchoolQuestionItemSelectVIew itemSelectVIew = itemSelectView.findViewById(R.id.school_question_item_select_view);
        itemSelectVIew.setOnSelectedListener(new SchoolQuestionItemSelectVIew.OnSelectedListener() {
            @Override
            public void onSelected(boolean success) {
                // Only a successful selection opens the result view; a failed one does nothing
                // here.
                if (success) {
                    resultView.setVisibility(View.VISIBLE);
                    resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
                        @Override
                        public void onOtherManage() {
                            resultView.setVisibility(View.GONE);
                            if (completeListener != null) {
                                completeListener.onComplete(true);
                            }

                        }
                    });
                    //选对答对
                    resultView.showGold(currentItem.getGold());
                }
            }
        });

        if (currentItem != null) {
            if (!TextUtils.isEmpty(currentItem.getAudio())) {
                QuestionPlayer.play(currentItem.getAudio());
            }


            DetailTypeOneBean typeOneBean = JsonUtil.fromJson(currentItem.getDetail(), DetailTypeOneBean.class);
            // Returns before bindData when the detail lacks an answer or options.
            if (typeOneBean == null || TextUtils.isEmpty(typeOneBean.getAnswer())) return;
            if (typeOneBean.getQuestion() == null || typeOneBean.getQuestion().size() <= 0)
                return;


            // The answer is a comma-separated list: "A,C" becomes [A, C]. There is no trimming, so
            // "A, C" yields " C".
            List<String> answerList = Arrays.asList(typeOneBean.getAnswer().split(","));
            itemSelectVIew.bindData(currentItem.getAudio(), typeOneBean.getQuestion(), answerList);
        }
    }

    private void showFitImage() {
        ViewStub fitImageStub = container.findViewById(R.id.school_question_fit_image_view_stub);
        if (fitImageView == null) {
            fitImageView = fitImageStub.inflate();
        }
        fitImageView.setVisibility(View.VISIBLE);
        // The image sits two levels down inside the inflated layout. Types 4 and 5 differ here
        // only in scale type.
        ImageView imageView = fitImageView.findViewById(R.id.school_item_image).findViewById(R.id.school_item_image_id);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (currentItem != null) {
            fourDetail = JsonUtil.fromJson(currentItem.getDetail(), DetailTypeFourBean.class);
            if (fourDetail == null || fourDetail.getQuestion() == null || fourDetail.getQuestion().size() <= 0)
                return;
            gold = 0;
            // Gold is awarded only on the last sub-question. With three sub-questions, index 2
            // gets the item's gold, and indices 0 and 1 get 0.
            if (questionIndex >= fourDetail.getQuestion().size() - 1) {
                gold = currentItem.getGold();
            }
            // 确保 multiPlayer 只初始化一次
            if (multiPlayer == null) { // 防止重复实例化
                // The player and listener are created once and reused. The listener reads
                // fourDetail and questionIndex when it fires, so later binds that replace those
                // fields steer the same listener.
                multiPlayer = new QuestionAudioHelper();

                multiAnswerListener = new ResultListener() {
                    @Override
                    public void onResult(int type) {
                        //0 答对  1 答错   2 未说
                        String time = fourDetail.getQuestion().get(questionIndex).getTime();
                        if (questionIndex >= fourDetail.getQuestion().size() - 1 && !TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time) && Integer.parseInt(time) > 0) {
                            // Reached only on the last sub-question with a time above zero. An
                            // empty or non-numeric time counts as zero.
                            resultView.setVisibility(View.VISIBLE);
                            resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
                                @Override
                                public void onOtherManage() {
                                    resultView.setVisibility(View.GONE);
                                    if (answerListener != null) {
                                        answerListener.onResult(type);
                                    }
                                }
                            });
                            // Each answer type maps to a fixed showResult pair, and a correct
                            // answer passes the gold computed for this sub-question.
                            // answerListener gets the type only through the result view's
                            // onOtherManage callback.
                            if (type == 0) {
                                resultView.showResult(100, gold);
                            } else if (type == 1) {
                                resultView.showResult(101, 2);
                            } else if (type == 2) {
                                resultView.showResult(102, 1);
                            }
                        } else {
                            // Earlier sub-questions, or a time of zero or less, empty or not a
                            // number, skip the result view.
                            if (answerListener != null) {
                                answerListener.onResult(type);
                            }
                        }

                    }
                };
            }

            // 调用 bind 方法
            multiPlayer.bind(
                    context,
                    currentItem.getAudio(),
                    fourDetail.getQuestion().get(questionIndex),
                    imageView,
                    videoView,
                    scoreManager,
                    multiAnswerListener);

        }
    }

    private void showCenterImage() {
        ViewStub centerImageStub = container.findViewById(R.id.school_question_fit_image_view_stub);
        if (centerImageView == null) {
            centerImageView = centerImageStub.inflate();
        }
        centerImageView.setVisibility(View.VISIBLE);
        ImageView imageView = centerImageView.findViewById(R.id.school_item_image).findViewById(R.id.school_item_image_id);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


        if (currentItem != null) {
            gold=0;
            // Unlike type 4, sub-questions come from the item's own question list rather than
            // parsed detail JSON. The same last-index rule sets the gold.
            if (questionIndex >= currentItem.getQuestion().size() - 1) {
                gold = currentItem.getGold();
            }



            // Kept in a field because the completion and answer listeners read it later, using
            // whichever sub-question is stored when they fire.
            currentQuestion = currentItem.getQuestion().get(questionIndex);


            if (audioPlayer == null) {
                audioPlayer= new QuestionAudioPlayer();
                audioAnswerListener = new ResultListener() {
                    @Override
                    public void onResult(int type) {

                        if (currentQuestion == null){
                            return;
                        }

                        //0 答对  1 答错   2 未说
                        String time = currentQuestion.getTime();
                        // Uses the same rule as type 4. With three sub-questions and time "10",
                        // index 2 shows the result view and waits on it; time "0" or an earlier
                        // index forwards the type at once.
                        if (questionIndex >= currentItem.getQuestion().size() - 1  && !TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time) && Integer.parseInt(time) > 0) {
                            resultView.setVisibility(View.VISIBLE);
                            resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
                                @Override
                                public void onOtherManage() {
                                    resultView.setVisibility(View.GONE);
                                    if (answerListener != null) {
                                        answerListener.onResult(type);
                                    }
                                }
                            });
                            if (type == 0) {
                                resultView.showResult(100, gold);
                            } else if (type == 1) {
                                resultView.showResult(101, 2);
                            } else if (type == 2) {
                                resultView.showResult(102, 1);
                            }
                        } else {
                            if (answerListener != null) {
                                answerListener.onResult(type);
                            }
                        }
                    }
                };

            }


            // The item-level audio plays only on the first bind of this controller, since
            // audioPending is never set back to true in this class. While it plays, the item image
            // is shown. The sub-question image and the recording flow start from the completion
            // callback.
            if (!TextUtils.isEmpty(currentItem.getAudio()) && audioPending) {
                audioPending = false;
                QuestionPlayer.play(currentItem.getAudio());
                QuestionPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {

                        if (currentQuestion == null){
                            return;
                        }
                        if (!TextUtils.isEmpty(currentQuestion.getImg())) {
                            ImageLoader.load(QuestionViewController.this.context, currentQuestion.getImg(), imageView);
                        }
                        // The sub-question audio is passed as audioUrl, so QuestionAudioPlayer
                        // plays it before recording. If it is empty, the player falls back to the
                        // same question's audio and then records directly.
                        audioPlayer.bind(QuestionViewController.this.context
                                , currentQuestion.getAudio()
                                , currentQuestion
                                , imageView
                                , videoView
                                , scoreManager
                                , audioAnswerListener);
                    }
                });
                if (!TextUtils.isEmpty(currentItem.getImg())) {
                    ImageLoader.load(context, currentItem.getImg(), imageView);
                }
            } else {
                // Later binds skip the item audio and go straight to the sub-question, behind the
                // same null guard as the completion path.
                if (currentQuestion == null){
                    return;
                }
                if (!TextUtils.isEmpty(currentQuestion.getImg())) {
                    ImageLoader.load(context, currentQuestion.getImg(), imageView);
                }


                audioPlayer.bind(QuestionViewController.this.context
                        , currentQuestion.getAudio()
                        , currentQuestion
                        , imageView
                        , videoView
                        , scoreManager
                        , audioAnswerListener);
            }
        }
    }

    private void showNineGridView() {
        ViewStub nineOptionsStub = container.findViewById(R.id.school_question_nine_view_stub);
        if (nineGridView == null) {
            nineGridView = nineOptionsStub.inflate();
        }
        nineGridView.setVisibility(View.VISIBLE);

        SchoolQuestionNineVIew nineVIew = nineGridView.findViewById(R.id.school_question_nine_view);


        if (currentItem != null) {
            sixDetail = JsonUtil.fromJson(currentItem.getDetail(), DetailTypeSixBean.class);
            if (sixDetail == null) return;

            // The audio plays only after the detail parses. A null bean leaves the grid visible,
            // with neither listener nor data set.
            if (!TextUtils.isEmpty(currentItem.getAudio())) {
                QuestionPlayer.play(currentItem.getAudio());
            }

            nineVIew.setOnSelectedListener(new SchoolQuestionNineVIew.OnSelectedListener() {
                @Override
                public void onSelected(boolean success) {
                    // The success flag is not checked, so any selection shows the item's gold and
                    // reports completion as true.
                    resultView.setVisibility(View.VISIBLE);
                    resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
                        @Override
                        public void onOtherManage() {
                            resultView.setVisibility(View.GONE);
                            if (completeListener != null) {
                                completeListener.onComplete(true);
                            }

                        }
                    });
                    //选对答对
                    resultView.showGold(currentItem.getGold());
                }
            });

            nineVIew.setData(sixDetail);
        }
    }

    private void showLineView() {
        ViewStub lineStub = container.findViewById(R.id.school_question_line_view_stub);
        if (lineView == null) {
            lineView = lineStub.inflate();
        }
        lineView.setVisibility(View.VISIBLE);

        SchoolQuestionLineVIew lineVIew = lineView.findViewById(R.id.school_question_line_view);
        if (currentItem != null) {
            sevenDetail = JsonUtil.fromJson(currentItem.getDetail(), DetailTypeSevenBean.class);
            if (sevenDetail == null) return;

            // Follows the same flow as the nine-grid type, using the line view's own bean.
            if (!TextUtils.isEmpty(currentItem.getAudio())) {
                QuestionPlayer.play(currentItem.getAudio());
            }

            lineVIew.setOnSelectedListener(new SchoolQuestionLineVIew.OnSelectedListener() {
                @Override
                public void onSelected(boolean success) {
                    resultView.setVisibility(View.VISIBLE);

                    resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
                        @Override
                        public void onOtherManage() {
                            resultView.setVisibility(View.GONE);
                            if (completeListener != null) {
                                completeListener.onComplete(true);
                            }

                        }
                    });
                    //选对答对
                    resultView.showGold(currentItem.getGold());
                }
            });

            lineVIew.setData(sevenDetail);

        }
    }

    private void hideAllViews() {
        // Only inflated views can be visible. A null field means that type has never been shown,
        // so there is nothing to hide.
        if (optionsView != null && optionsView.getVisibility() == View.VISIBLE) {
            optionsView.setVisibility(View.GONE);
        }
        if (itemSelectView != null && itemSelectView.getVisibility() == View.VISIBLE) {
            itemSelectView.setVisibility(View.GONE);
        }
        if (fitImageView != null && fitImageView.getVisibility() == View.VISIBLE) {
            fitImageView.setVisibility(View.GONE);
        }
        if (centerImageView != null && centerImageView.getVisibility() == View.VISIBLE) {
            centerImageView.setVisibility(View.GONE);
        }
        if (nineGridView != null && nineGridView.getVisibility() == View.VISIBLE) {
            nineGridView.setVisibility(View.GONE);
        }
        if (lineView != null && lineView.getVisibility() == View.VISIBLE) {
            lineView.setVisibility(View.GONE);
        }
    }


    // ===================== 内部接口：视图与业务逻辑的交互 =====================
    public interface ResultListener {
        /**
         * Receives the answer code from the spoken-answer flows. The image types forward it to
         * answerListener, either at once or after the result view's callback.
         */
        void onResult(int type);
    }

    public interface CompleteListener {
        /**
         * Every call in this class passes true.
         */
        void onComplete(boolean success);
    }

    /**
     * Cached across binds; only the option type creates and updates it.
     */
    private OptionAdapter optionAdapter;
    private DetailTypeOneBean oneDetail;
    private QuestionAudioPlayer audioPlayer;
    private QuestionAudioHelper multiPlayer;
    private SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean currentQuestion;
    private ResultListener audioAnswerListener;

    private ResultListener multiAnswerListener;
    private DetailTypeFourBean fourDetail;
    private DetailTypeSixBean sixDetail;
    private DetailTypeSevenBean sevenDetail;

    /**
     * Views inflated from the ViewStubs. Each stays null until its type is first shown and is
     * reused afterwards.
     */
    private View optionsView;
    private View itemSelectView;
    private View fitImageView;
    private View centerImageView;
    private View nineGridView;
    private View lineView;


}
