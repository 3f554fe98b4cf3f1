package com.lorbevik.mytag;

import android.view.View;

/**
 * Reports a chosen list position. The flag marks a long click.
 */
public interface ItemSelectionListener {
	public void onItemSelected(View v, int pos, boolean isLongClick);
}
