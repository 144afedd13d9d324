/*
 * Shows one list that can mix Withdraw, Charge and Move records in the same row layout. getView
 * checks the runtime type of each element and writes four of its fields into the row's four text
 * views, so what each view means depends on the type. The views are cached in a holder stored on
 * the row so recycled rows skip the lookups.
 */
package com.ralvivio.xzyd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Charge;
import com.ralvivio.xzyd.entity.Move;
import com.ralvivio.xzyd.entity.Withdraw;

import java.util.List;

public class CommonAdapter extends BaseAdapter {
    private Context context;
    /**
     * Elements are expected to be Withdraw, Charge or Move; an element of another type leaves the
     * recycled row's previous text on screen.
     */
    private List<Object> objects;

    public CommonAdapter(Context context, List<Object> objects) {
        super();
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({ "InflateParams", "ViewHolder" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WithdrawChargeRecordHolder holder;
        // A new row is inflated and its views cached in a holder; a recycled row gets the holder
        // back from its tag.
        if (null == convertView) {

            holder = new WithdrawChargeRecordHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.withdraw_charge_common, null);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.bank_date = (TextView) convertView
                    .findViewById(R.id.bank_date);
            holder.withdraw_date_status = (TextView) convertView
                    .findViewById(R.id.withdraw_date_status);
            holder.status_operation = (TextView) convertView
                    .findViewById(R.id.status_operation);
            holder.top_line = convertView.findViewById(R.id.top_line);

            convertView.setTag(holder);
        } else {
            holder = (WithdrawChargeRecordHolder) convertView.getTag();
        }

        // The mapping differs per type. A Withdraw puts its bank in the second view and its date
        // in the third. A Charge puts its date second and its status third. A Move puts its name
        // in the money view and its apply and confirm times second and third.
        if (objects.get(position) instanceof Withdraw) {
            Withdraw withdraw = (Withdraw) objects.get(position);
            holder.money.setText(withdraw.getWithdrawMoney());
            holder.bank_date.setText(withdraw.getWithdrawBank());
            holder.withdraw_date_status.setText(withdraw.getWithdrawDate());
            holder.status_operation.setText(withdraw.getWithdrawStatus());
        } else if (objects.get(position) instanceof Charge) {
            Charge charge = (Charge) objects.get(position);
            holder.money.setText(charge.getChargeMoney());
            holder.bank_date.setText(charge.getChargeDate());
            holder.withdraw_date_status.setText(charge.getChargeStatus());
            holder.status_operation.setText(charge.getChargeOperation());
        } else if (objects.get(position) instanceof Move) {
            Move move = (Move) objects.get(position);
            holder.money.setText(move.getMoveName());
            holder.bank_date.setText(move.getMoveApplyTime());
            holder.withdraw_date_status.setText(move.getMoveConfirmTime());
            holder.status_operation.setText(move.getMoveStatus());
        }

        if (position != objects.size()) {
            holder.top_line.setVisibility(View.GONE);
        } else {
            holder.top_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class WithdrawChargeRecordHolder {
        public View top_line;
        public TextView money;
        public TextView withdraw_date_status;
        public TextView status_operation;
        public TextView bank_date;
    }
}
