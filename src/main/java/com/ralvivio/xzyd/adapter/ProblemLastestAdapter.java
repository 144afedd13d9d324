/*
 * Fills the question list in AboutUsActivity: each Problem row shows its title, and one row at a
 * time can reveal its content. The state passed in fixes the mode for the whole adapter: 1 hides
 * both publish-time views, and 2 shows the time in the header and a time line under the content.
 * getView reads activity.currentPosition to decide which row to toggle, so the activity sets that
 * field and then refreshes the list.
 */
package com.ralvivio.xzyd.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Problem;
import com.ralvivio.xzyd.ui.AboutUsActivity;

import java.util.List;

public class ProblemLastestAdapter extends BaseAdapter {
    private AboutUsActivity activity;
    private List<Problem> problems;
    /**
     * Only the values 1 and 2 change the time views; any other value leaves them as the recycled
     * row had them.
     */
    private int state;

    public ProblemLastestAdapter(AboutUsActivity activity,
            List<Problem> problems, int state) {
        super();
        this.activity = activity;
        this.problems = problems;
        this.state = state;
    }

    @Override
    public int getCount() {
        return problems.size();
    }

    @Override
    public Object getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which matches only while the list is not reordered.
        return position;
    }

    @SuppressLint({ "InflateParams", "ViewHolder" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProblemHolder holder;
        if (null == convertView) {
            holder = new ProblemHolder();

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.problem_lastast_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.problem);
            holder.content = (TextView) convertView
                    .findViewById(R.id.problem_content);
            holder.publish_time = (TextView) convertView
                    .findViewById(R.id.publish_time);
            holder.publish_bottom_time = (TextView) convertView
                    .findViewById(R.id.publish_bottom_time);

            convertView.setTag(holder);
        } else {
            holder = (ProblemHolder) convertView.getTag();
        }

        // 内容填充
        Problem p = problems.get(position);
        holder.title.setText(p.getTitle());
        holder.content.setText(p.getContent());

        // 显示操作时间和ITEM片打开
        if (state == 1) {
            holder.publish_time.setVisibility(View.GONE);
            holder.publish_bottom_time.setVisibility(View.GONE);
        } else if (state == 2) {
            holder.publish_time.setVisibility(View.VISIBLE);
            holder.publish_time.setText(p.getPublishTime());
            // Builds a two-line footer: the publish time, then a fixed text line.
            holder.publish_bottom_time.setText(p.getPublishTime() + "\n" + "\u5b66\u5b50\u6613\u8d37");
        }

        // 根据点击展开或收起内容
        if (position == activity.currentPosition) {

            // The toggle reads the visibility the reused row already has, so each bind of the
            // current row flips it. For example, in state 2 a collapsed current row opens its
            // content and footer, and the next bind collapses both again.
            if (holder.content.getVisibility() == View.VISIBLE) {
                holder.content.setVisibility(View.GONE);
                holder.publish_bottom_time.setVisibility(View.GONE);
            } else if (holder.content.getVisibility() == View.GONE) {
                holder.content.setVisibility(View.VISIBLE);
                // The footer is shown only in state 2, because state 1 has no time to show.
                if (state == 2) {
                    holder.publish_bottom_time.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Every non-current row is forced closed so recycled views do not keep another row's
            // open content.
            holder.content.setVisibility(View.GONE);
            holder.publish_bottom_time.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static final class ProblemHolder {
        public TextView title;
        public TextView content;
        public TextView publish_time;
        public TextView publish_bottom_time;
    }
}
