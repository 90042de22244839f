package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.model.ExhibitorVIP;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

import java.util.ArrayList;

/**
 * Spinner items for the exhibitor's VIP contacts, each shown by name; getItem returns the
 * ExhibitorVIP, so the selected one can be read back from the spinner.
 */
public class VipSpinnerAdapter extends ArrayAdapter<ExhibitorVIP> {

    public VipSpinnerAdapter(Context context, ArrayList<ExhibitorVIP> vips) {
        super(context, android.R.layout.simple_spinner_item, vips);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(position, super.getDropDownView(position, convertView, parent));
    }

    private View bindName(int position, View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(getItem(position).name);
            text.setTypeface(FontWrapper.regularTypeface(getContext()));
        }
        return view;
    }
}
