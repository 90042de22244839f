/*
 * Inflates a fixed row layout into this RelativeLayout, keeps the logo and company-name views, and
 * sets fonts once in the constructor. setData then fills those kept views from an Exhibitor, so
 * the row can be refilled without inflating it again.
 */
package com.brataro.adfairs.expoxxi.views.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

public class AgendaDetailsExhibitorRow extends RelativeLayout {

    private CircleLogoView logoView;
    private TextView companyNameView;

    public AgendaDetailsExhibitorRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.agenda_details_exhibitor_row, this);

        logoView = (CircleLogoView) findViewById(R.id.agenda_details_exhibitor_row_logo);
        companyNameView = (TextView) findViewById(R.id.agenda_details_exhibitor_row_company_name_view);

        // The organizer label is only given a font here and is not kept in a field, so setData
        // never changes its text.
        TextView organizerTextView = (TextView) findViewById(R.id.agenda_details_exhibitor_row_organizer_view);

        companyNameView.setTypeface(FontWrapper.lightTypeface(context));
        organizerTextView.setTypeface(FontWrapper.regularTypeface(context));
    }

    /**
     * The exhibitor must be non-null. Logo handling goes to ViewUtils.manageLogo, and the title
     * goes straight into the name view.
     */
    public void setData(Exhibitor dbExhibitor) {
        ViewUtils.manageLogo(dbExhibitor, logoView);
        companyNameView.setText(dbExhibitor.title);
    }
}
