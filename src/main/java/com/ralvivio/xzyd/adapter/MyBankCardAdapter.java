/*
 * Lists the user's bank cards, showing a masked card number and the owning bank for each Card.
 * Each label runs up to a separator character, and that prefix is coloured black through
 * SetFontColorAndBound.setFontColor with a span from 0 to just past the separator. Views are
 * cached per row in a holder kept in the row's tag.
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
import com.ralvivio.xzyd.entity.Card;
import com.ralvivio.xzyd.utils.SetFontColorAndBound;

import java.util.List;

public class MyBankCardAdapter extends BaseAdapter {
    private Context context;
    private List<Card> cards;

    public MyBankCardAdapter(Context context, List<Card> cards) {
        super();
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyBankCardHolder holder;
        if (null == convertView) {
            holder = new MyBankCardHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_bank_card_item, null);
            holder.card_no = (TextView) convertView.findViewById(R.id.card_no);
            holder.belong_bank = (TextView) convertView
                    .findViewById(R.id.belong_bank);

            convertView.setTag(holder);
        } else {
            holder = (MyBankCardHolder) convertView.getTag();
        }

        Card card = cards.get(position);
        // Only the last four characters of the card number are shown after a fixed mask. For
        // example "6222021234567890" becomes "**** **** **** 7890". The card number must have at
        // least four characters, or substring throws.
        holder.card_no.setText("\u94f6\u884c\u5361\u53f7\uff1a"
                + "**** **** **** "
                + card.getCardNo().substring(card.getCardNo().length() - 4));
        holder.belong_bank.setText("\u6240\u5c5e\u94f6\u884c\uff1a" + card.getBelongBank());
        
        // Colours the label from index 0 up to and including the first separator. If the separator
        // were absent, indexOf gives -1 and the span would end at 0.
        CharSequence clickString = SetFontColorAndBound.setFontColor(context.getResources().getColor(R.color.black), holder.card_no.getText().toString(), 0, holder.card_no.getText().toString().indexOf("\uff1a") + 1);
        // SPANNABLE buffer type keeps the colour span set on the text.
        holder.card_no.setText(clickString, TextView.BufferType.SPANNABLE);
        
        // Same prefix colouring for the bank line, built from the text just set above.
        clickString = SetFontColorAndBound.setFontColor(context.getResources().getColor(R.color.black), holder.belong_bank.getText().toString(), 0, holder.belong_bank.getText().toString().indexOf("\uff1a") + 1);
        holder.belong_bank.setText(clickString, TextView.BufferType.SPANNABLE);

        return convertView;
    }

    private static final class MyBankCardHolder {
        public TextView card_no;
        public TextView belong_bank;
    }
}
