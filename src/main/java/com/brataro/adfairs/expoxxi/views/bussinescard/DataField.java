/*
 * A labelled key/value field that switches between a read-only display (key and value text views)
 * and editing (an EditText). Only the two-argument constructor inflates the layout and fills the
 * child view fields that every other method uses; it also reads the DataField styleable into hint,
 * IME options, input type, colours and text appearance. setValueText writes the same text to both
 * the display and the edit box. getText reads back only the edit box.
 */
package com.brataro.adfairs.expoxxi.views.bussinescard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;

public class DataField extends RelativeLayout {

	private TextView keyTextView, valueTextView;
	private EditText editBox;

	/**
	 * Records which set of children is visible. Only setInEditMode changes it, and requestFocus
	 * reads it.
	 */
	private boolean inEditMode;
	private Typeface typeface;

	public DataField(Context context) {
		super(context);
	}

	public DataField(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.data_field, this);

		keyTextView = (TextView) findViewById(R.id.key_text_view);
		valueTextView = (TextView) findViewById(R.id.value_text_view);
		editBox = (EditText) findViewById(R.id.edit_box);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DataField);
        if (a != null) {
            // indices follow the order of the DataField styleable
            String hint = a.getString(0);
            String key = a.getString(1);
            // A missing attribute falls back to 0: resource id 0 for the text style, and colour 0
            // (fully transparent) for both colours.
            int textStyle = a.getResourceId(2, 0);
            int valueColor = a.getColor(3, 0);
            int keyColor = a.getColor(4, 0);
            int imeOpt = a.getInteger(5, 0);
            int inputType = a.getInteger(6, 0);

            editBox.setHint(hint);
            editBox.setImeOptions(imeOpt);
            editBox.setInputType(inputType);
            editBox.setTextColor(valueColor);

            keyTextView.setText(key);
            keyTextView.setTextAppearance(context, textStyle);
            keyTextView.setTextColor(keyColor);

            valueTextView.setTextAppearance(context, textStyle);
            valueTextView.setTextColor(valueColor);

            // Recycled only after every index has been read; the array must not be used after this
            // call.
            a.recycle();
        }
	}

	public DataField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInputType(int type){
		editBox.setInputType(type);
	}

	public void setKeyText(String keyText) {
		keyTextView.setText(keyText);
	}

	/**
	 * Writing both views keeps the display and the editor showing the same value when the mode is
	 * toggled.
	 */
	public void setValueText(String valueText) {
		valueTextView.setText(valueText);
		editBox.setText(valueText);
	}
	
	public boolean isInEditMode(){
        return inEditMode;
	}
	
	/**
	 * Leaving edit mode does not copy edited text back into valueTextView; the display text
	 * changes only through setValueText. The keyboard is hidden using the edit box's window token.
	 */
	public void setInEditMode(boolean inEditMode) {
    	this.inEditMode = inEditMode;
		if (inEditMode) {
			keyTextView.setVisibility(View.GONE);
			valueTextView.setVisibility(View.GONE);
			editBox.setVisibility(View.VISIBLE);
		} else {
			keyTextView.setVisibility(View.VISIBLE);
			valueTextView.setVisibility(View.VISIBLE);
			editBox.setVisibility(View.GONE);
			
			Context context = getContext();
    		if (context != null) {
            	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
        	}
		}
    }
	
	/**
	 * Returns the edit box's current text, or an empty string when getText gives null.
	 */
	public String getText(){
		return editBox.getText() != null ? editBox.getText().toString() : "";
	}
	
	public Typeface getTypeface() {
		return typeface;
	}
	
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		keyTextView.setTypeface(typeface);
		valueTextView.setTypeface(typeface);
		editBox.setTypeface(typeface);
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener l){
		editBox.setOnEditorActionListener(l);
	}
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		if(inEditMode){
			editBox.requestFocus();
		}
		
		return super.requestFocus(direction, previouslyFocusedRect);
	}
	
	@Override
	public void clearFocus() {
		editBox.clearFocus();
		super.clearFocus();
	}

}
