/*
 * A non-cancelable dialog fragment that asks the user for a branding name and hands the work to a
 * presenter, which then drives this view through the contract methods. The no-argument constructor
 * builds a SetBrandingPresenter bound to this dialog, while the test constructor accepts any
 * listener. onCreateView binds the widgets, wires the OK and Cancel buttons and only then calls
 * setup so the title and subtitle can be filled in. A BrandingViewListener must be registered
 * before OK is pressed, because the presenter rejects a null listener. Most state changes are
 * wrapped in runOnUiThread; setTitle and setSubtitle write directly and expect the main thread.
 */
package com.prirero.android.branding.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.common.base.Preconditions;
import com.prirero.android.R;

public class SetBrandingDialog extends DialogFragment implements SetBrandingContract.View {

  /**
   * Receives the OK and Cancel clicks; it also calls back into this view.
   */
  private SetBrandingContract.UserActionListener userActionListener;

  private TextView subtitleTextView;
  private Button okButton;
  private Button cancelButton;
  private TextInputEditText brandingTextInputEditText;
  private ProgressBar progressBar;

  /**
   * Stays null until registerBrandingViewListener is called and is passed to the presenter on
   * every confirm.
   */
  private BrandingViewListener brandingViewListener;

  /**
   * Fragments need a public no-argument constructor so the system can recreate them; this one
   * wires up the real presenter.
   */
  public SetBrandingDialog() {
    this.userActionListener = new SetBrandingPresenter(this);
  }

  /**
   * The lint suppression covers the non-default constructor, which system recreation would not
   * use.
   */
  @VisibleForTesting
  @SuppressLint("ValidFragment")
  public SetBrandingDialog(SetBrandingContract.UserActionListener userActionListener) {
    this.userActionListener = userActionListener;
  }

  private void initListeners() {

    // OK submits the entered text, and Cancel asks the presenter to close the dialog.
    okButton.setOnClickListener(v -> {
      confirm();
    });

    cancelButton.setOnClickListener(v -> {
      cancel();
    });
  }

  public static SetBrandingDialog newInstance() {

    return new SetBrandingDialog();
  }

  @VisibleForTesting
  public static SetBrandingDialog newInstanceForTesting(SetBrandingContract.UserActionListener userActionListener) {

    return new SetBrandingDialog(userActionListener);
  }

  @VisibleForTesting
  public void cancel() {
    userActionListener.cancelOperation();
  }

  @Override
  public void closeView() {
    // A check answered while the app is in the background still closes the dialog; one answered
    // after the dialog was detached has nothing to close.
    if (getActivity() == null) {
      return;
    }
    // The state-loss variant avoids IllegalStateException when the activity has already saved its
    // state.
    this.dismissAllowingStateLoss();
  }

  @VisibleForTesting
  public void confirm() {

    // The text is passed on as typed, with no trimming, so an empty field is still sent to the
    // existence check.
    String branding = brandingTextInputEditText.getText().toString();
    userActionListener.setBranding(branding, brandingViewListener);
  }

  @Override
  public void disableButtons() {

    // Presenter callbacks are already posted to the main thread. runOnUiThread also covers other
    // callers, but getActivity() is null once the dialog is detached, so the callbacks of a check
    // answered after that do nothing.
    getActivity().runOnUiThread(() -> {

      // Both buttons are locked so the user can neither resubmit nor cancel while a check is
      // pending.
      okButton.setEnabled(false);
      cancelButton.setEnabled(false);
    });
  }

  @Override
  public void enableButtons() {

    if (getActivity() == null) {
      return;
    }
    getActivity().runOnUiThread(() -> {

      okButton.setEnabled(true);
      cancelButton.setEnabled(true);
    });
  }

  @Override
  public void hideInputText() {

    // This is called synchronously from confirm, while the dialog is attached.
    getActivity().runOnUiThread(() -> {
      brandingTextInputEditText.setVisibility(View.GONE);
    });
  }

  @Override
  public void hideProgressBar() {

    if (getActivity() == null) {
      return;
    }
    getActivity().runOnUiThread(() -> {
      progressBar.setVisibility(View.GONE);
    });
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    int style = DialogFragment.STYLE_NORMAL;
    // A light material dialog theme with the normal style, so the dialog keeps its title area for
    // setTitle.
    int theme = android.R.style.Theme_Material_Light_Dialog;
    setStyle(style, theme);
  }


  @Nullable
  @Override
  public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    android.view.View view = inflater.inflate(R.layout.set_branding_dialog, container, false);

    this.subtitleTextView = (TextView) view.findViewById(R.id.subtitleTextView);
    this.brandingTextInputEditText = (TextInputEditText) view
        .findViewById(R.id.brandingTextInputEditText);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    this.okButton = (Button) view.findViewById(R.id.ok);
    this.cancelButton = (Button) view.findViewById(R.id.cancel);

    initListeners();

    // Back presses and outside taps do not dismiss the dialog; only Cancel or a successful check
    // close it.
    setCancelable(false);

    // Must run after the widgets are bound, because setSubtitle writes to subtitleTextView
    // directly.
    userActionListener.setup();

    return view;
  }

  @Override
  public void registerBrandingViewListener(@NonNull BrandingViewListener listener) {

    // Replaces any earlier listener; a null listener throws NullPointerException.
    brandingViewListener = Preconditions.checkNotNull(listener, "BrandingViewListener is NULL!");
  }

  @Override
  public void setSubtitle(String subtitle) {
    // This writes without runOnUiThread; setup calls it from onCreateView on the main thread.
    this.subtitleTextView.setText(subtitle);
  }

  @Override
  public void setTitle(String title) {
    getDialog().setTitle(title);
  }

  @Override
  public void showInputText() {

    if (getActivity() == null) {
      return;
    }
    getActivity().runOnUiThread(() -> {
      brandingTextInputEditText.setVisibility(View.VISIBLE);
    });
  }

  @Override
  public void showProgressBar() {

    getActivity().runOnUiThread(() -> {
      progressBar.setVisibility(View.VISIBLE);
    });
  }

  @Override
  public void showToastMessage(@NonNull String message) {

    if (getActivity() == null) {
      return;
    }
    getActivity().runOnUiThread(() -> {

      // The toast uses the host activity as its context.
      Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    });
  }
}
