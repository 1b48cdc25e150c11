package com.sky.and.util;

public interface MenuDialogCallback {
	/** resultIdx is the chosen item's id (see MenuDialog.makeMenuItem). */
	void menuDialogCallback(int forwhat, int resultIdx, Object parameter);
}
