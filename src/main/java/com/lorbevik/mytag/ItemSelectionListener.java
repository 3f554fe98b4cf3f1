package com.lorbevik.mytag;

import android.view.View;

/**
 * Reports a chosen list position. The flag marks picks made by register tag.
 */
public interface ItemSelectionListener {
	public void onItemSelected(View v, int pos, boolean isSelectedByRegisterTag);
}
