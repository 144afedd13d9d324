/*
 * Click dispatcher for WelsaliaPayActivity, keyed on view id. Depending on the id it closes the
 * screen, fetches or shows the bank card list in a bottom popup, switches to adding a new card,
 * opens AgreeMentActivity, or requests an SMS code. It records choices in the "bankList" shared
 * preferences ("isSelect", "isAddCard") and in activity fields such as bindSuccess, and most
 * branches check the network first.
 */
package com.welsalia.plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welsalia.plugin.adapter.BankListAdapter;
import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.model.BankCard;

import java.util.ArrayList;
import java.util.Iterator;

final class WelsaliaPayClickListener
  implements View.OnClickListener
{
  final WelsaliaPayActivity activity;
  /**
   * Set only by the agreement branch; it keeps the last intent started there.
   */
  Intent intent;

  WelsaliaPayClickListener(WelsaliaPayActivity activity)
  {
    this.intent = null;
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    SharedPreferences.Editor editor;
    switch (view.getId())
    {
    // Id 200001 finishes the activity directly, with no confirmation dialog.
    case 200001:
      this.activity.finish();
      return;
    // Id 100010 stores isSelect as "1", then shows the progress dialog and starts the bank list
    // request when online.
    case 100010:
      editor = this.activity.getSharedPreferences("bankList", Context.MODE_PRIVATE).edit();
      editor.putString("isSelect", "1");
      // commit writes synchronously, so the flag is saved before the request is started.
      editor.commit();
      if (this.activity.isNetworkAvailable())
      {
        this.activity.progressDialog.show();
        WelsaliaPayActivity.startBankListRequest(this.activity);
        return;
      }
      this.activity.showMessage("无法连接网络,请检查网络配置");
      return;
    // Id 300001 stores isSelect "0" and sets bindSuccess true before the network check, so the
    // flag stays set even when only the offline message appears.
    case 300001:
      editor = this.activity.getSharedPreferences("bankList", Context.MODE_PRIVATE).edit();
      editor.putString("isSelect", "0");
      editor.commit();
      this.activity.bindSuccess = true;
      if (!this.activity.isNetworkAvailable())
      {
        this.activity.showMessage("无法连接网络,请检查网络配置");
        return;
      }
      if (this.activity.hasBankCard)
      {
        // The divider row is made visible only when there are two or more bound cards; with one
        // card its visibility is left as it was.
        if ((this.activity.bankCardList != null) && (!this.activity.bankCardList.isEmpty()) && (this.activity.bankCardList.size() > 1))
          this.activity.dividerRow.setVisibility(View.VISIBLE);
        // The popup fills the screen width, takes focus, closes on outside touches and is shown at
        // the bottom of rootLayout.
        this.activity.bankPopup = new PopupWindow(WelsaliaPayActivity.createPopupLayout(this.activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity.bankPopup.setFocusable(true);
        this.activity.bankPopup.setOutsideTouchable(true);
        this.activity.bankPopup.setBackgroundDrawable(new BitmapDrawable());
        this.activity.bankPopup.setBackgroundDrawable(new ColorDrawable(0));
        this.activity.bankPopup.showAtLocation(this.activity.rootLayout, Gravity.BOTTOM, 0, 0);
        // The adapter and item click listener are attached only when the list has cards; a null or
        // empty list leaves popupListView as it was.
        if ((this.activity.bankCardList != null) && (!this.activity.bankCardList.isEmpty()))
        {
          ArrayList cardNames = new ArrayList();
          Iterator iterator = this.activity.bankCardList.iterator();
          while (iterator.hasNext())
          {
            BankCard card = (BankCard)iterator.next();
            cardNames.add(card.getBankName() + card.getCardTail() + "     |    " + card.getCardType());
          }
          BankListAdapter adapter = new BankListAdapter(this.activity.bankCardList, this.activity);
          this.activity.popupListView.setAdapter(adapter);
          this.activity.popupListView.setOnItemClickListener(this.activity.itemClickListener);
        }
        return;
      }
      // With no bound card, the list is fetched from the network instead of shown.
      this.activity.progressDialog.show();
      WelsaliaPayActivity.startBankListRequest(this.activity);
      return;
    // Id 4000 clears the bound-card state through resetHasBankCard, stores isAddCard "1", closes
    // any open popup and fetches the bank list again. This branch neither checks the network nor
    // shows the progress dialog.
    case 4000:
      WelsaliaPayActivity.resetHasBankCard(this.activity);
      editor = this.activity.getSharedPreferences("bankList", Context.MODE_PRIVATE).edit();
      editor.putString("isAddCard", "1");
      editor.commit();
      if (this.activity.bankPopup != null)
        this.activity.bankPopup.dismiss();
      WelsaliaPayActivity.startBankListRequest(this.activity);
      return;
    case 100004:
      if (this.activity.isNetworkAvailable())
      {
        this.intent = new Intent(this.activity, AgreeMentActivity.class);
        this.activity.startActivity(this.intent);
        return;
      }
      this.activity.showMessage("无法连接网络,请检查网络配置");
      return;
    // Id 100003 requests an SMS code, choosing between a resend and a fresh request.
    case 100003:
      if (!this.activity.isNetworkAvailable())
      {
        this.activity.showMessage("无法连接网络,请检查网络配置");
        return;
      }
      if (this.activity.hasBankCard)
      {
        this.activity.progressDialog.show();
        // For a bound card, the resend path is taken only when an SMS was already sent and both
        // bindSuccess and firstQuery are false; any other combination starts a fresh request.
        if ((this.activity.smsSent) && (!this.activity.bindSuccess) && (!this.activity.firstQuery))
        {
          WelsaliaPayActivity.startResendSms(this.activity);
          return;
        }
        WelsaliaPayActivity.startSmsRequest(this.activity);
        return;
      }
      // For a new card, the input must pass validateCardInput; if it fails, nothing further
      // happens here.
      if (WelsaliaPayActivity.validateCardInput(this.activity))
      {
        this.activity.progressDialog.show();
        Constants.enteredCardNumber = this.activity.cardNumberEdit.getText().toString();
        // A resend is chosen only when an SMS was sent and Constants.cardNumber equals the number
        // just entered. For example, the same card number again resends; a changed number starts a
        // fresh request and smsTimer.
        if ((this.activity.smsSent) && (Constants.cardNumber.equals(Constants.enteredCardNumber)))
        {
          WelsaliaPayActivity.startResendSms(this.activity);
          return;
        }
        WelsaliaPayActivity.startSmsRequest(this.activity);
        this.activity.smsTimer.start();
      }
      return;
    default:
      return;
    }
  }
}
