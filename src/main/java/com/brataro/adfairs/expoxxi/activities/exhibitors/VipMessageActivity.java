/*
 * Screen for writing a message to one chosen VIP of an exhibitor. onCreate reads the exhibitor and
 * fair ids from the intent, builds a VipMessagePresenter, and wires a text listener and the
 * spinner. The presenter then drives the screen through the VipMessageView methods and fills the
 * VIP list and draft in onResume. The draft goes to the presenter whenever the content ends with a
 * space, and again in onPause. The send menu item hands the title, content and selected VIP's id
 * to the presenter.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.ExhibitorVIP;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VipMessageActivity extends BaseActivity implements VipMessageView {
  public static final String EXHIBITOR_SERVER_KEY = "exhibitor_server_key";
  public static final String FAIR_KEY = "fair_key";
  public static final String TAG = "VipMessageActiv testD";
  @InjectView(R.id.content) protected EditText mContent;
  @InjectView(R.id.vip_name_spinner) protected AppCompatSpinner mSpinner;
  @InjectView(R.id.title) protected EditText mTitle;
  private VipMessagePresenter mPresenter;
  /**
   * Mirrors the list the presenter last sent; send is ignored while it is empty, because the
   * spinner would then have no selection to cast.
   */
  private ArrayList<ExhibitorVIP> mVips = new ArrayList<>();
  private VipSpinnerAdapter mSpinnerAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vip_message_activity);
    ButterKnife.inject(this);
    setUpToolbarForBackBtn(R.string.toolbar_vip_message_title);
    changeToolbarIconToX();

    Bundle bundle = getIntent().getExtras();
    // Both extras are required; without them no presenter, listener or adapter is created.
    if (bundle != null && bundle.containsKey(EXHIBITOR_SERVER_KEY) && bundle.containsKey(FAIR_KEY)) {
      // The extras must have been put as int and long respectively; a value of another type reads
      // as the Bundle default.
      int exhibitorId = bundle.getInt(EXHIBITOR_SERVER_KEY);
      long fairId = bundle.getLong(FAIR_KEY);
      mPresenter = new VipMessagePresenter(this, exhibitorId, fairId);

      // Save the draft each time a word is finished
      mContent.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Only the last character of the whole text is checked, so typing "hello " saves once
          // the space lands at the end, while a space inserted mid-text does not trigger a save.
          if (s.length() > 0) {
            char inserted_char = s.charAt(s.length() - 1);
            if (' ' == inserted_char) {

              mPresenter.onTextChanged(
                  mTitle.getText().toString(),
                  mContent.getText().toString());
            }
          }
        }

        @Override public void afterTextChanged(Editable s) {

        }
      });

      //SPINNER
      Timber.d("VipSpinnerAdapter created");
      // Starts empty; setVipsList fills it when the presenter resumes.
      mSpinnerAdapter = new VipSpinnerAdapter(this, new ArrayList<ExhibitorVIP>());
      mSpinner.setAdapter(mSpinnerAdapter);
      Timber.d("VipSpinnerAdapter created 2");
    }
  }

  @Override protected void onResume() {
    super.onResume();
    mPresenter.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    // Pushes the latest text before the presenter unregisters, so edits typed after the last space
    // are saved too.
    mPresenter.onTextChanged(mTitle.getText().toString(), mContent.getText().toString());
    mPresenter.onPause();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.vip_message, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.action_send:
        if (mVips.size() > 0 && mSpinner != null) {
          mPresenter.onSendPressed(
              mTitle.getText().toString(),
              mContent.getText().toString(),
              ((ExhibitorVIP) mSpinner.getSelectedItem()).vipId);
        }
        break;
      default:
        break;
    }
    // Returns true for every item, including ones not handled above.
    return true;
  }

  @Override public void setMessageTitle(String title) {
    if (mTitle != null) {
      mTitle.setText(title);
    }
  }

  @Override public void setMessageContent(String content) {
    if (mContent != null) {
      mContent.setText(content);
    }
  }

  @Override public void setVipsList(List<ExhibitorVIP> list) {
    mVips.clear();
    mVips.addAll(list);
    // The adapter is refilled only when the new list is non-empty; an empty list only empties
    // mVips, which still blocks sending.
    if (mVips.size() > 0 && mSpinnerAdapter != null) {
      mSpinnerAdapter.clear();
      mSpinnerAdapter.addAll(list);
    }
  }

  @Override public Context getContext() {
    return this;
  }

  @Override public void showConnectionError() {
    Toast.makeText(this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
  }

  @Override public void showMessageIsEmpty() {
    Toast.makeText(this, getString(R.string.vip_message_cannot_be_empty), Toast.LENGTH_SHORT).show();
  }

  @Override public void openLoginScreen() {
    Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
  }

  @Override public void showSuccessAndClose() {
    Toast.makeText(this, getString(R.string.vip_message_sent), Toast.LENGTH_SHORT).show();
    finish();
  }
}
