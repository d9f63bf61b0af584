/*
 * Opens a dialog themed through a ContextThemeWrapper with the AppAlertDialog style. Its single
 * button has no listener, so clicking it just closes the dialog.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.topapp.background.eraser.R;

// Shows what the tools, the sliders and the extractor markers do.
class HelpClickListener implements View.OnClickListener {
  private final EraserActivity activity;

  HelpClickListener(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppAlertDialog)).setTitle(R.string.dialog_title_help).setMessage(R.string.dialog_message_help).setPositiveButton(R.string.close, null).show();
  }
}
