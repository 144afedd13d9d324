/*
 * Negative-button handler of the abandon dialog; it does nothing, so the dialog closes and the
 * order screen stays open.
 */
package com.welsalia.plugin.activity;

import android.content.DialogInterface;

final class CancelNoOpListener
  implements DialogInterface.OnClickListener
{
  final CancelDialogClickListener parent;

  CancelNoOpListener(CancelDialogClickListener parent)
  {
    this.parent = parent;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
