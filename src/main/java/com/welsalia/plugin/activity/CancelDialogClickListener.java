/*
 * Click handler that acts only on the view whose id is 200001. It asks the user to confirm
 * abandoning the transaction, handing the positive button to CancelConfirmListener and the
 * negative button to CancelNoOpListener.
 */
package com.welsalia.plugin.activity;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogClickListener
  implements View.OnClickListener
{
  final OrderMessageActivity activity;

  CancelDialogClickListener(OrderMessageActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case 200001:
      new AlertDialog.Builder(this.activity).setTitle("系统提示").setMessage("确定要放弃本次交易吗？").setPositiveButton("放弃", new CancelConfirmListener(this)).setNegativeButton("取消", new CancelNoOpListener(this)).show();
      break;
    // Clicks from any other view id are ignored.
    default:
      break;
    }
  }
}
