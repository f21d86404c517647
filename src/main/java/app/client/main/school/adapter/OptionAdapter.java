/*
 * Shows the options of one question and checks taps against the answer letters. The answer string
 * is split into a set of letters, and each option's letter comes from its position. A wrong tap
 * turns that row red and stays marked; a right tap turns it to the right color and notifies the
 * listener with the position. setData resets the marks; updateData also rebinds every row.
 */
package app.client.main.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.SchoolData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.common.util.ImageLoader;

/**
 * 题型 1、2 的选项：选对才回调，选错标红；answer 为选项字母，A 为第一个
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
    private Context context;
    private List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> options;
    /**
     * Holds trimmed letters, so an answer of "A, C" gives {"A", "C"} and both options count as
     * right.
     */
    private final Set<String> answers = new HashSet<>();
    /**
     * Wrong taps accumulate until setData, and each marked row keeps its wrong color on every
     * rebind.
     */
    private final Set<Integer> wrongPositions = new HashSet<>();
    /**
     * -1 means no right tap yet; it is restored on every setData.
     */
    private int rightPosition = -1;
    private OptionClickListener onOptionClickListener;

    public OptionAdapter(Context context, List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> options, String answer) {
        this.context = context;
        setData(options, answer);
    }

    public void setOnOptionClickListener(OptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    /**
     * Replaces the options and answer, clears all marks and rebinds every row.
     */
    public void updateData(List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> options, String answer) {
        setData(options, answer);
        notifyDataSetChanged();
    }

    private void setData(List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> options, String answer) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.options = options == null ? new ArrayList<>() : options;
        answers.clear();
        // A null or empty answer leaves the set empty, so no tap can count as right.
        if (!TextUtils.isEmpty(answer)) {
            for (String letter : answer.split(",")) {
                answers.add(letter.trim());
            }
        }
        wrongPositions.clear();
        rightPosition = -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_question_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean option = options.get(position);
        if (!TextUtils.isEmpty(option.getImg())) {
            ImageLoader.load(context, option.getImg(), holder.image);
        }
        holder.letter.setText(letter(position));
        // The right color wins over the wrong color. Otherwise the background is cleared, because
        // a recycled holder may still carry a previous row's color.
        if (position == rightPosition) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.question_option_right));
        } else if (wrongPositions.contains(position)) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.question_option_wrong));
        } else {
            holder.itemView.setBackground(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows move. NO_POSITION appears while a layout is pending.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Tapping the right option again calls the listener again; a wrong tap never calls
                // it.
                if (answers.contains(letter(pos))) {
                    rightPosition = pos;
                    notifyItemChanged(pos);
                    if (onOptionClickListener != null) {
                        onOptionClickListener.onOptionClick(pos);
                    }
                } else {
                    wrongPositions.add(pos);
                    notifyItemChanged(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Turns a position into a letter by character arithmetic: 0 gives "A", 1 gives "B", 2 gives
     * "C".
     */
    private static String letter(int position) {
        return String.valueOf((char) ('A' + position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView letter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_option_img);
            letter = itemView.findViewById(R.id.tv_option_letter);
        }
    }

    public interface OptionClickListener {
        void onOptionClick(int pos);
    }
}
