/*
 * Positive-button handler of the abandon-transaction dialog: it ends OrderMessageActivity through
 * finishWithResult with "UNPAY" and the shared activity name.
 */
package com.welsalia.plugin.activity;

import android.content.DialogInterface;

final class CancelConfirmListener
  implements DialogInterface.OnClickListener
{
  /**
   * Held only to reach the owning activity through parent.activity.
   */
  final CancelDialogClickListener parent;

  CancelConfirmListener(CancelDialogClickListener parent)
  {
    this.parent = parent;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.parent.activity.finishWithResult("UNPAY", OrderMessageActivity.activityName);
  }
}
