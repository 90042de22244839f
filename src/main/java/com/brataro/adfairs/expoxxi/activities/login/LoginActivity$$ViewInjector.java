/*
 * Binds the views and click handlers of a LoginActivity for ButterKnife. inject looks up each
 * required view by id in the source, casts it into the matching field of the target, and for
 * buttons attaches a listener that forwards the click to a target method. reset clears the stored
 * view fields. The two methods are meant to be called in that order, with reset after the views
 * are no longer needed.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brataro.adfairs.expoxxi.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity>
        implements ButterKnife.Injector<T> {
  /**
   * Reuses one local view variable for every lookup, so each listener below is attached to the
   * view found just before it. The finder abstracts whether the source is an Activity or a View.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the inflated layout. The quoted text names
    // the field and method so that the failure message says which binding broke.
    view = finder.findRequiredView(source, R.id.login_google, "field 'googleLoginBtn' and method 'onLoginWithGoogleClick'");
    target.googleLoginBtn = finder.castView(view, R.id.login_google, "field 'googleLoginBtn'");
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled. This guards against double submission of login actions.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLoginWithGoogleClick();
        }
      });
    // Each text input is bound twice: once as the EditText and once as the TextInputLayout wrapper
    // that shows its error message.
    view = finder.findRequiredView(source, R.id.login_signup_name_et, "field 'signupNameEt'");
    target.signupNameEt = finder.castView(view, R.id.login_signup_name_et, "field 'signupNameEt'");
    view = finder.findRequiredView(source, R.id.login_signup_name_til, "field 'signupNameWrapper'");
    target.signupNameWrapper = finder.castView(view, R.id.login_signup_name_til, "field 'signupNameWrapper'");
    view = finder.findRequiredView(source, R.id.login_signup_email_et, "field 'signupEmailEt'");
    target.signupEmailEt = finder.castView(view, R.id.login_signup_email_et, "field 'signupEmailEt'");
    view = finder.findRequiredView(source, R.id.login_signup_email_til, "field 'signupEmailWrapper'");
    target.signupEmailWrapper = finder.castView(view, R.id.login_signup_email_til, "field 'signupEmailWrapper'");
    view = finder.findRequiredView(source, R.id.login_email_et, "field 'loginEmailEt'");
    target.loginEmailEt = finder.castView(view, R.id.login_email_et, "field 'loginEmailEt'");
    view = finder.findRequiredView(source, R.id.login_email_til, "field 'loginEmailWrapper'");
    target.loginEmailWrapper = finder.castView(view, R.id.login_email_til, "field 'loginEmailWrapper'");
    view = finder.findRequiredView(source, R.id.login_pass_et, "field 'loginPassEt'");
    target.loginPassEt = finder.castView(view, R.id.login_pass_et, "field 'loginPassEt'");
    view = finder.findRequiredView(source, R.id.login_pass_til, "field 'loginPassWrapper'");
    target.loginPassWrapper = finder.castView(view, R.id.login_pass_til, "field 'loginPassWrapper'");
    // The two form containers are typed as plain View in the activity, so they are stored without
    // a cast.
    view = finder.findRequiredView(source, R.id.login_login_form, "field 'loginForm'");
    target.loginForm = view;
    view = finder.findRequiredView(source, R.id.login_signup_form, "field 'signUpForm'");
    target.signUpForm = view;
    view = finder.findRequiredView(source, R.id.login_sign_up_btn, "field 'signUpBtn' and method 'onSignUpClick'");
    target.signUpBtn = finder.castView(view, R.id.login_sign_up_btn, "field 'signUpBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSignUpClick();
        }
      });
    view = finder.findRequiredView(source, R.id.login_just_login_btn, "field 'loginBtn' and method 'onLoginWithEmailClick'");
    target.loginBtn = finder.castView(view, R.id.login_just_login_btn, "field 'loginBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLoginWithEmailClick();
        }
      });
    // These three views only get click handlers and are never stored in fields, so reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.login_privacy_policy_tv, "method 'showTermsOfService'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showTermsOfService();
        }
      });
    view = finder.findRequiredView(source, R.id.fb_login_btn, "method 'onFbLoginClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFbLoginClick();
        }
      });
    view = finder.findRequiredView(source, R.id.skip_text, "method 'onSkipClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSkipClick();
        }
      });
  }

  /**
   * Only the field references are nulled. The click listeners stay attached to the views, which
   * still point at the target.
   */
  @Override public void reset(T target) {
    target.googleLoginBtn = null;
    target.signupNameEt = null;
    target.signupNameWrapper = null;
    target.signupEmailEt = null;
    target.signupEmailWrapper = null;
    target.loginEmailEt = null;
    target.loginEmailWrapper = null;
    target.loginPassEt = null;
    target.loginPassWrapper = null;
    target.loginForm = null;
    target.signUpForm = null;
    target.signUpBtn = null;
    target.loginBtn = null;
  }
}
