/*
 * A horizontal row that inflates exhibitor_title_view into itself and binds its logo and company
 * name views through ButterKnife. The name is shown in a light typeface, and setData fills the row
 * from an Exhibitor, passing the logo to ViewUtils.manageLogo and showing the exhibitor's title.
 */
package com.brataro.adfairs.expoxxi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

public class ExhibitorTitleView extends LinearLayout {

    @InjectView(R.id.exhibitor_row_logo) protected CircleLogoView logoView;
    @InjectView(R.id.exhibitor_row_company_name_view) protected TextView companyNameView;

    public ExhibitorTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout's children to this row; this must happen
        // before inject, which looks them up by id.
        inflater.inflate(R.layout.exhibitor_title_view, this);

        ButterKnife.inject(this);

        // This runs after injection, because companyNameView is null until then.
        companyNameView.setTypeface(FontWrapper.lightTypeface(context));
    }

    public void setData(Exhibitor exhibitor) {
        // Logo loading
        ViewUtils.manageLogo(exhibitor, logoView);

        // exhibitor must be non-null; its title fills the name view.
        companyNameView.setText(exhibitor.title);
    }
}
