package com.welsalia.plugin.activity;

import android.content.DialogInterface;

final class CancelConfirmListener
  implements DialogInterface.OnClickListener
{
  final CancelDialogClickListener parent;

  CancelConfirmListener(CancelDialogClickListener paramCancelDialogClickListener)
  {
    this.parent = paramCancelDialogClickListener;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.finishWithResult("UNPAY", OrderMessageActivity.activityName);
  }
}
