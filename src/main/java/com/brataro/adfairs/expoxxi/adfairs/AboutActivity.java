package com.brataro.adfairs.expoxxi.adfairs;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.BlurBehind;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

import timber.log.Timber;

@SuppressWarnings("unused")
public class AboutActivity extends ActionBarActivity {

	private static final String TAG = "AboutActivity TestD";

	private ImageButton mUpBtn;

	private TextView mDescription;

	private TextView mCopyright;

	private Button mLicensesBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system is re-creating this activity, so it closes instead;
		// all the setup in the else branch runs only on a fresh launch.
		if (savedInstanceState != null) {
			Timber.d("finishing to avoid problematic state restoration");
			finish();
		} else {
			setContentView(R.layout.adfairs_about_activity);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			// AdfairsActivity calls BlurBehind.getInstance().execute before it starts this screen.
			// Here the shared instance sets this window's background at full alpha (0xFF) under a
			// semi-transparent white filter.
			BlurBehind.getInstance().withAlpha(0xFF).withFilterColor(getResources().getColor(R.color.whiteSemiTransparent)).setBackground(this);

			mUpBtn = (ImageButton) findViewById(R.id.up_button);
			mDescription = (TextView) findViewById(R.id.adfairs_about_description);
			mCopyright = (TextView) findViewById(R.id.adfairs_about_copyright);
			mLicensesBtn = (Button) findViewById(R.id.licenses_btn);

			mDescription.setText(FontWrapper.attributedLightString(this, getString(R.string.adfairs_about_description)));
			mCopyright.setText(FontWrapper.attributedLightString(this, getString(R.string.adfairs_copyright)));

			// mutate() gives this button its own drawable state, so the gray MULTIPLY tint does
			// not spread to other views that share the same drawable resource.
			mUpBtn.getDrawable().mutate().setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY);

			mLicensesBtn.setTypeface(FontWrapper.lightTypeface(this));

			mUpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			mLicensesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.showLicensesDialog(AboutActivity.this);
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				closeActivity();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void closeActivity() {
		// overridePendingTransition must follow finish() to replace the exit animation; calling it
		// before finish would not affect this close.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
}
