/*
 * Feeds a list view with repaid bills, one row per Bill in the list passed at construction, kept
 * by reference so that the caller's changes show after notifyDataSetChanged. Rows are read-only:
 * each bind sets date, amount, interest, instalment progress and break-contract text and attaches
 * no actions. Every bind asks the fragment for its current position, which picks the one row whose
 * ll_apply panel is shown.
 */
package com.ralvivio.xzyd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Bill;
import com.ralvivio.xzyd.fragment.RefundYesFragment;

import java.util.List;

public class RefundYesAdapter extends BaseAdapter {
    private Context context;
    private RefundYesFragment fragment;
    private List<Bill> yesBills;

    /**
     * Holds a row's child views in its tag so recycled rows skip findViewById.
     */
    private static final class RefundYesHolder {
        public TextView success_apply_time;
        public TextView time;
        public TextView refund_money;
        public TextView interest;
        public TextView apply_time;
        public TextView breakContract;
        public LinearLayout ll_apply;
    }

    public RefundYesAdapter(Context context, RefundYesFragment fragment, List<Bill> yesBills) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.yesBills = yesBills;
    }

    @Override
    public int getCount() {
        return yesBills.size();
    }

    @Override
    public Object getItem(int position) {
        return yesBills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RefundYesHolder holder;
        // Only a new row is inflated with context and searched; a recycled convertView brings its
        // holder.
        if (convertView == null) {
            holder = new RefundYesHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.refund_yes_item, null);
            holder.success_apply_time = (TextView) convertView.findViewById(R.id.success_apply_time);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.refund_money = (TextView) convertView.findViewById(R.id.refund_money);
            holder.interest = (TextView) convertView.findViewById(R.id.interest);
            holder.apply_time = (TextView) convertView.findViewById(R.id.apply_time);
            holder.breakContract = (TextView) convertView.findViewById(R.id.breakContract);
            holder.ll_apply = (LinearLayout) convertView.findViewById(R.id.ll_apply);
            convertView.setTag(holder);
        } else {
            holder = (RefundYesHolder) convertView.getTag();
        }
        final Bill yesBill = yesBills.get(position);
        holder.success_apply_time.setText(yesBill.getRepaymentDate());
        holder.refund_money.setText(yesBill.getRepaymentMoney());
        holder.interest.setText(yesBill.getInterest());
        // Joined as text, e.g. already 5 and total 6 give 5/6; nothing is parsed.
        holder.apply_time.setText(yesBill.getAlreadyAmortization() + "/" + yesBill.getTotalAmortization());
        holder.time.setText(yesBill.getRepaymentDate());
        holder.breakContract.setText(yesBill.getBreakContract());

        // The else branch resets recycled rows that were expanded for an earlier position.
        if (position == fragment.getCurrentPosition()) {
            holder.ll_apply.setVisibility(View.VISIBLE);
        } else {
            holder.ll_apply.setVisibility(View.GONE);
        }
        return convertView;
    }
}
