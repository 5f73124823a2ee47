/*
 * A dialog click listener whose onClick does nothing for any button.
 */
package com.lanlavo.collage;

import android.content.DialogInterface;

/**
 * 对话框点击事件.
 */

class DialogClickHandler implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
