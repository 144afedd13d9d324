/*
 * Dialog button handler that holds the order screen but does nothing in onClick, so choosing it
 * leaves that screen running.
 */
package com.welsalia.plugin.activity;

import android.content.DialogInterface;

final class CancelAbandonListener implements 
DialogInterface.OnClickListener{
	final OrderMessageActivity activity;

CancelAbandonListener(OrderMessageActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	
}

}
