package com.welsalia.plugin.activity;

import android.content.DialogInterface;

final class CancelNoOpListener
  implements DialogInterface.OnClickListener
{
  final CancelDialogClickListener parent;

  CancelNoOpListener(CancelDialogClickListener paramCancelDialogClickListener)
  {
    this.parent = paramCancelDialogClickListener;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
