package com.quavorix.phonepaylib.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands a field's edits to another watcher's afterTextChanged, which re-checks the form's button.
 */
public class RecheckWatcher implements TextWatcher {
	private final TextWatcher recheck;

	public RecheckWatcher(TextWatcher recheck) {
		this.recheck = recheck;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		recheck.afterTextChanged(s);
	}
}
