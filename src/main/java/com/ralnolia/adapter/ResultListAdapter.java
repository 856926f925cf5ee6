/*
 * Binds a list of ResultModel rows into result_list_item views. Each holder keeps its five option
 * views in an array in the same order as ans1 to ans5, so binding walks options, colours and views
 * with one index.
 */
package com.ralnolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolia.R;
import com.ralnolia.model.ResultModel;

import java.util.List;

/**
 * One row per answered question: the question and its five options, each option in the colour the
 * model holds. An empty option is hidden.
 */
public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.MyViewHolder> {

    /**
     * Held as passed in, not copied; getItemCount needs it non-null.
     */
    private List<ResultModel> results;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView questionText;
        public TextView[] optionTexts;

        public MyViewHolder(View view) {
            super(view);
            questionText = view.findViewById(R.id.tv_question);
            optionTexts = new TextView[]{view.findViewById(R.id.tv_ans1), view.findViewById(R.id.tv_ans2),
                    view.findViewById(R.id.tv_ans3), view.findViewById(R.id.tv_ans4), view.findViewById(R.id.tv_ans5)};
        }
    }

    public ResultListAdapter(List<ResultModel> results, Context context) {
        this.results = results;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.result_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ResultModel result = results.get(position);
        // With s_no 3 and the question Which is correct? the row reads 3. Which is correct?; a
        // null s_no shows the question alone.
        holder.questionText.setText(result.getS_no() == null ? result.getQuestion() : result.getS_no() + ". " + result.getQuestion());
        String[] options = {result.getAns1(), result.getAns2(), result.getAns3(), result.getAns4(), result.getAns5()};
        int[] colors = {result.getAnsOneColor(), result.getAnsTwoColor(), result.getAnsThreeColor(),
                result.getAnsFourColor(), result.getAnsFiveColor()};
        for (int i = 0; i < options.length; i++) {
            TextView option = holder.optionTexts[i];
            // Visibility, text and colour are set on every bind because holders are reused, so a
            // recycled row does not keep an old option or colour.
            option.setVisibility(options[i] == null || options[i].isEmpty() ? View.GONE : View.VISIBLE);
            option.setText(options[i]);
            option.setTextColor(colors[i]);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
