/*
 * Keeps a numeric text field well-formed as the user types: it removes a second decimal point or
 * minus sign typed at the end, and caps values above a fixed maximum.
 */
package com.meldelio.rchelitoolbox2.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class GenericTextWatcher implements TextWatcher{
	private static final String TAG = GenericTextWatcher.class.getSimpleName();
	private View view;
	/**
	 * Upper bound; a larger number is replaced by this value written as an integer, so typing
	 * 25000 leaves 20000.
	 */
	private double maxNumber = 20000;

	/** Constructor Generic Text Watcher */
	public GenericTextWatcher(View view){
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if(editable.toString().isEmpty()){
			return;
		}
		String lastChar = editable.toString().substring( editable.length() - 1 );
		String temp     = editable.toString().substring( 0, editable.length() - 1 );
			// Only the last character is checked, so "12.3." becomes "12.3" with the caret at the
			// end; setText runs this watcher again on the shortened text.
			if (lastChar.equals(".") && temp.contains(".")) {
				((EditText) view).setText(temp);
				((EditText) view).setSelection(temp.length());
			}
			else if (lastChar.equals("-") && temp.contains("-")) {
				((EditText) view).setText(temp);
				((EditText) view).setSelection(temp.length());
			}
			else {
				double parsed;
				try {
					parsed = Double.parseDouble(editable.toString());
				} catch (NumberFormatException e) {
					// incomplete input such as "-" or "."
					return;
				}
				if (parsed > maxNumber){
					((EditText) view).setText(String.valueOf((int) maxNumber));
					((EditText) view).setSelection(String.valueOf((int) maxNumber).length());
				}
			}
	}
}//end of GenericTextWatcher class
