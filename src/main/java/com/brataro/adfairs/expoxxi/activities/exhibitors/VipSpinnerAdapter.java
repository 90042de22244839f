package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brataro.adfairs.expoxxi.model.ExhibitorVIP;

import java.util.ArrayList;

/**
 * Spinner items for the exhibitor's VIP contacts, each shown by ExhibitorVIP.toString; getItem
 * returns the ExhibitorVIP, so the selected one can be read back from the spinner.
 */
public class VipSpinnerAdapter extends ArrayAdapter<ExhibitorVIP> {

    public VipSpinnerAdapter(Context context, ArrayList<ExhibitorVIP> vips) {
        super(context, android.R.layout.simple_spinner_item, vips);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
