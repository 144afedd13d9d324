/*
 * Shows an array of strings as a pick list inside a hosting Activity. Tapping an entry returns
 * that string and its index to the caller through setResult and closes the activity.
 */
package com.ralvivio.xzyd.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivio.xzyd.R;

public class MyCreditCommonAdapter extends BaseAdapter {
    private String[] datas;
    private Activity activity;

    public MyCreditCommonAdapter(Activity activity, String[] datas) {
        super();
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint({ "InflateParams", "ViewHolder" })
	public View getView(final int position, View convertView, ViewGroup parent) {
        MyCreditCommonHolder holder;
        // The row view is inflated once and its single text view cached; recycled rows reuse the
        // holder from the tag.
        if (null == convertView) {

            holder = new MyCreditCommonHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.my_credit_common_item, null);

            holder.my_datas_item = (TextView) convertView
                    .findViewById(R.id.my_datas_item);

            convertView.setTag(holder);
        } else {
            holder = (MyCreditCommonHolder) convertView.getTag();
        }

        holder.my_datas_item.setText(datas[position]);
        // The listener is set on every bind so it captures the current position, not the one a
        // recycled row held before.
        holder.my_datas_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The caller receives the chosen text under "my_data" and its index under
            	// "position" in onActivityResult.
            	Intent data=new Intent();
            	data.putExtra("my_data", datas[position]);
            	data.putExtra("position", position);
            	// Uses result code 0 for every selection, so the caller must read the extras
            	// rather than the code to learn what was chosen.
            	activity.setResult(0, data);;
                activity.finish();
            }
        });

        return convertView;
    }

    private static final class MyCreditCommonHolder {
        public TextView my_datas_item;
    }
}
