/*
 * A meeting form fragment for creating or editing a meeting: it binds the form widgets, forwards
 * each edit, recipient pick and click to a NewMeetingNavPresenter, and exposes show, hide, enable
 * and dialog methods that the presenter can call, since it receives this fragment in its
 * constructor. Setup follows the fragment lifecycle: onCreateView binds the views and builds both
 * adapters, onActivityCreated builds the presenter around them and fills the labels, onStart
 * subscribes the input streams, and onStop clears them. The CompositeDisposable and the two
 * adapters are the state shared across these steps.
 */
package com.prirero.android.modules.meeting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding2.widget.RxAutoCompleteTextView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.prirero.android.R;
import com.prirero.android.dialogs.DurationSelectDialog;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Recipient;
import com.prirero.android.modules.meeting.data.MeetingNavDoc;
import com.prirero.android.ui.views.PrireRoButton;
import com.prirero.android.ui.views.PrireRoEditText;
import com.prirero.android.utils.RenderValues;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

/**
 * Implements DurationSelectDialogListener so the dialog opened by showDurationDialog reports its
 * choice back through onDurationSelected.
 */
public class NewMeetingNavUi extends NavFragment<MeetingNavDoc, NewMeetingNavPresenter> implements DurationSelectDialog.DurationSelectDialogListener {

    /**
     * Joda pattern: abbreviated weekday, two-digit day of month, full month name, then 24-hour
     * hour and minute, with no year.
     */
    public static final String DAYINWEEK_DAYINMONTH_MONTH_HOUR_MINUTE = "EEE dd MMMM HH:mm";

    /**
     * The participant search waits 1000 ms after the last change in the participants field.
     */
    public static final long SEARCH_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Null until onActivityCreated; the listeners wired in onStart use it, and the fragment
     * lifecycle runs onStart after onActivityCreated.
     */
    private NewMeetingNavPresenter presenter;
    /**
     * Cleared rather than disposed in onStop, so the same container can take new subscriptions on
     * the next onStart.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private PrireRoEditText titleTextInput;
    private PrireRoEditText participantsContainerView;
    private PrireRoEditText locationTextInput;
    private PrireRoEditText dateTextInput;
    private PrireRoEditText durationTextInput;
    private PrireRoEditText notesTextInput;
    private RelativeLayout createButtonContainer;
    private TextView createButtonLabel;
    private ProgressBar createProgressBar;
    private PrireRoButton deleteMeeting;
    /**
     * Both adapters are created in onCreateView and handed to the presenter, which can fill them;
     * recipientAdapter also backs the autocomplete dropdown.
     */
    private ArrayAdapter<Recipient> recipientAdapter;
    private ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter;


    /**
     * Runs on every onStart. Because onStop clears the Rx subscriptions and setOnClickListener
     * replaces any earlier listener, a stop and start cycle leaves exactly one handler per input.
     */
    @SuppressLint("CheckResult")
    private void initListeners() {
        // skipInitialValue drops the emission that comes at subscribe time, so restarting the
        // fragment does not report unchanged text as an edit.
        disposables.add(RxTextView.afterTextChangeEvents(titleTextInput.getEditText())
                .skipInitialValue()
                .map(e -> e.editable().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(titleText -> presenter.onTitleTextChanged(titleText)));

        // The clicked dropdown item is read back from the adapter and cast to Recipient; errors in
        // this stream are logged instead of propagated.
        disposables.add(RxAutoCompleteTextView.itemClickEvents(participantsContainerView.getEditText())
                .map(event -> (Recipient) event.view().getItemAtPosition(event.position()))
                .subscribe(recipient -> presenter.addRecipient(recipient), Timber::e));

        disposables.add(RxTextView.afterTextChangeEvents(locationTextInput.getEditText())
                .skipInitialValue()
                .map(e -> e.editable().toString())
                .subscribe(locationText -> presenter.onLocationTextChanged(locationText)));

        disposables.add(RxTextView.afterTextChangeEvents(notesTextInput.getEditText())
                .skipInitialValue()
                .map(e -> e.editable().toString())
                .subscribe(notesText -> presenter.onNotesTextChanged((notesText))));

        // textChanges emits the current text on subscribe, and empty text is filtered out before
        // the delay, so neither that emission nor a cleared field starts a search. For example,
        // typing "a", "an", "ann" within a second triggers one search for "ann" 1000 ms after the
        // last key. The isActive check comes after the delay so a late result is dropped once the
        // fragment is no longer active, and observeOn returns the work to the main thread because
        // debounce emits on another scheduler.
        disposables.add(RxTextView.textChanges(participantsContainerView.getEditText())
                .filter(text -> !TextUtils.isEmpty(text))
                .debounce(SEARCH_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .filter(text -> this.isActive())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(presenter::searchParticipant));

        deleteMeeting.setOnClickListener(view -> showDeleteAlertDialog());

        createButtonContainer.setOnClickListener(v -> presenter.buttonClicked());
        // The current time is captured at the moment of the click and passed to the presenter.
        dateTextInput.setOnClickListener(v -> presenter.dateClicked(DateTime.now()));
        durationTextInput.setOnClickListener(v -> presenter.durationClicked());
    }

    private void setAutoCompleteFieldMinNumOfCharToType() {
        // With a threshold of 1 the dropdown can open after a single typed character.
        participantsContainerView.setThreshold(1);
    }

    /**
     * Each hint is looked up by a translation key through the bundled translations.
     */
    private void setFormHints(TrHelper trHelper) {
        titleTextInput.setHint(trHelper.findBundled("newmeeting_nav.title_placeholder"));
        participantsContainerView.setHint(trHelper.findBundled("newmeeting_nav.participants_placeholder"));
        locationTextInput.setHint(trHelper.findBundled("newmeeting_nav.location_placeholder"));
        dateTextInput.setHint(trHelper.findBundled("newmeeting_nav.date"));
        durationTextInput.setHint(trHelper.findBundled("newmeeting_nav.duration"));
        notesTextInput.setHint(trHelper.findBundled("newmeeting_nav.notes_placeholder"));
    }

    private void setFormTexts(TrHelper trHelper) {
        createButtonLabel.setText(trHelper.findBundled("newmeeting_nav.create_meeting"));
        deleteMeeting.setText(trHelper.findBundled("newmeeting_nav.delete"));
    }

    /**
     * The base class adds its parameters first; for the "edit_meeting" action the presenter's
     * meeting payload is merged in afterwards, and putAll makes its values win on duplicate keys.
     */
    @Override
    protected void addParamsToNavigationAction(String action, Map<String, Object> params) {
        super.addParamsToNavigationAction(action, params);

        if ("edit_meeting".equals(action)) {
            params.putAll(presenter.createMeetingPayload());
        }
    }

    /**
     * Builds the row, wires its remove icon, then inserts it into the participants container and
     * clears the typed query.
     */
    public void addRecipientRowView(Recipient recipient) {
        ViewGroup recipientRowView = createRecipientRowView(recipient);
        addRecipientRowViewListeners(recipientRowView);
        updateAutocompleteField(recipientRowView);
    }

    /**
     * Removal depends on the Recipient stored as the row's tag in createRecipientRowView; the
     * presenter is told before the row leaves the container.
     */
    public void addRecipientRowViewListeners(final ViewGroup recipientView) {
        View iconView = recipientView.findViewById(R.id.icon);
        iconView.setOnClickListener(view -> {
            Recipient recipient = (Recipient) recipientView.getTag();
            presenter.removeRecipientClicked(recipient);
            participantsContainerView.removeViewFromContainer(recipientView);
        });
    }


    /**
     * Inflated with attachToRoot false so the row comes back unattached and is added later by
     * updateAutocompleteField; the inflater uses the application context.
     */
    public ViewGroup createRecipientRowView(Recipient recipient) {
        LayoutInflater layoutInflater = LayoutInflater.from(CoreFragment.mApp);
        ViewGroup rowView = (ViewGroup) layoutInflater.inflate(R.layout.selected_participant_row, participantsContainerView, false);

        TextView text = rowView.findViewById(R.id.text);
        text.setText(recipient.getToken());

        rowView.setTag(recipient);

        return rowView;
    }

    /**
     * Disabling also swaps in the disabled drawable and a light grey tint, so the button looks
     * inactive as well as ignoring clicks.
     */
    public void disableCreateMeetingButton() {
        createButtonContainer.setEnabled(false);
        createButtonContainer.setBackground(CoreFragment.mApp.getDrawable(R.drawable.button_disabled));
        createButtonContainer.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray_light)));

    }

    /**
     * The tint colour is supplied by the caller as a resolved colour int, not a resource id.
     */
    public void enableCreateMeetingButton(int color) {
        createButtonContainer.setEnabled(true);
        createButtonContainer.setBackground(CoreFragment.mApp.getDrawable(R.drawable.button_enabled));
        createButtonContainer.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public NewMeetingNavPresenter getPresenter() {
        return presenter;
    }

    @Nullable
    @Override
    @Deprecated
    public View getView() {
        return super.getView();
    }

    public void hideCreateButton() {
        createButtonContainer.setVisibility(View.GONE);
    }

    public void hideCreateProgressBar() {
        createProgressBar.setVisibility(View.GONE);
    }

    public void hideDeleteButton() {
        deleteMeeting.setVisibility(View.GONE);
    }

    public void hideLoadingParticipantsProgressBar() {
        participantsContainerView.hideProgressBar();
    }

    /**
     * Used by the participant search stream to skip results that arrive when the fragment is
     * inactive.
     */
    @Override
    public boolean isActive() {
        return super.isActive();
    }

    /**
     * Reload triggers have no effect on this screen.
     */
    @Override
    protected void onReloadTriggered() {

    }

    /**
     * The presenter is built with the nav document, the root view and the adapters from
     * onCreateView, and init runs before the hints and button texts are set. setupViews is called
     * last.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = new NewMeetingNavPresenter(this, getNavDoc(), getView(), recipientAdapter, durationsAdapter);
        presenter.init();

        setFormHints(getTrHelper());
        setFormTexts(getTrHelper());
        setAutoCompleteFieldMinNumOfCharToType();
        presenter.setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recipient adapter fills R.id.text inside autocomplete_row with each Recipient's
        // toString. The durations adapter uses the platform single-line row, which shows
        // SuggestionItem.toString.
        View view = inflateFragmentView(inflater, container, R.layout.fragment_newmeeting_nav);

        recipientAdapter = new ArrayAdapter<>(getPrireRoActivity(), R.layout.autocomplete_row, R.id.text);
        durationsAdapter = new ArrayAdapter<>(getPrireRoActivity(), android.R.layout.simple_list_item_1);

        titleTextInput = view.findViewById(R.id.titleTextInput);

        participantsContainerView = view.findViewById(R.id.participantsAutoCompleteContainer);
        participantsContainerView.setAdapter(recipientAdapter);

        locationTextInput = view.findViewById(R.id.locationTextInput);
        dateTextInput = view.findViewById(R.id.dateTextInput);
        durationTextInput = view.findViewById(R.id.durationTextInput);
        notesTextInput = view.findViewById(R.id.notesTextInput);
        createButtonContainer = view.findViewById(R.id.createButton);
        createButtonLabel = view.findViewById(R.id.createButtonLabel);
        createProgressBar = view.findViewById(R.id.createProgressBar);
        deleteMeeting = view.findViewById(R.id.deleteButton);

        return view;
    }

    /**
     * name is a translation key, shown translated; the numeric value goes to the presenter.
     */
    @Override
    public void onDurationSelected(int times, String name) {
        durationTextInput.getEditText().setText(getTrHelper().find(name));
        presenter.durationSelected(times);
    }

    @Override
    public void onStart() {
        super.onStart();

        initListeners();
    }

    @Override
    public void onStop() {
        // The keyboard is hidden while the view still exists, then all input subscriptions are
        // dropped until the next onStart.
        DeviceHelper.hideKeyboard(getActivity(), getView());
        disposables.clear();
        super.onStop();
    }

    @Override
    @Deprecated
    protected NewMeetingNavPresenter getNavView() {
        return super.getNavView();
    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();
    }

    public void showCreateButton() {
        createButtonContainer.setVisibility(View.VISIBLE);
    }

    public void showCreateProgressBar() {
        createProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The instant is converted to the device time zone before formatting, so one stored time can
     * display differently on devices in different zones.
     */
    public void showDateAndTime(long millis) {
        String result = DateTimeFormat.forPattern(DAYINWEEK_DAYINMONTH_MONTH_HOUR_MINUTE)
                .print(new DateTime(millis, TimeZoneHelper.getDeviceTimeZone()));

        dateTextInput.getEditText().setText(result);
    }

    /**
     * Android's DatePickerDialog uses zero-based months both for the initial month and in its
     * callback, and the picked month is forwarded unchanged. startDate is an epoch-millisecond
     * lower bound, so days before it cannot be picked.
     */
    public void showDatePickerDialog(int year, int month, int dayOfMonth, long startDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getPrireRoActivity(), R.style.DatePickerDialogTheme, (view, pickedYear, monthOfYear, pickedDayOfMonth) -> presenter.onDatePicked(DateTime.now(), pickedYear, monthOfYear, pickedDayOfMonth), year, month, dayOfMonth);
        DatePicker datePicker = datePickerDialog.getDatePicker();

        //UNIX time as milliseconds for minDate.
        datePicker.setMinDate(startDate);
        datePickerDialog.show();
    }

    /**
     * The dismiss button has no listener and only closes the dialog; deletion happens only through
     * the positive button.
     */
    public void showDeleteAlertDialog() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getPrireRoActivity());
        builder.setMessage(getTrHelper().findBundled("newmeeting_nav.delete_alert.message"));
        builder.setNegativeButton(getTrHelper().findBundled("general.dismiss"), null);
        builder.setPositiveButton(getTrHelper().findBundled("newmeeting_nav.delete_button"),
                (dialog, id) -> presenter.deleteMeetingClicked());
        builder.show();
    }

    public void showDeleteButton() {
        deleteMeeting.setVisibility(View.VISIBLE);
    }

    public void showDropDown() {
        participantsContainerView.showDropDown();
    }

    /**
     * Registers this fragment as the result listener, so a selection comes back through
     * onDurationSelected; the adapter passed in supplies the choices.
     */
    public void showDurationDialog(ArrayAdapter<SuggestionItem> durationsAdapter) {
        DurationSelectDialog durationSelectDialog = new DurationSelectDialog();
        durationSelectDialog.setDurationSelectDialogListener(this);
        durationSelectDialog.setDurationsAdapter(durationsAdapter);
        durationSelectDialog.show(getFragmentManager(), "duration_picker");

    }

    public void showDurationText(String timesKey) {
        durationTextInput.getEditText().setText(getTrHelper().find(timesKey));
    }

    public void showLoadingParticipantsProgressBar() {
        participantsContainerView.showProgressBar();
    }

    public void showLocationText(String locationText) {
        locationTextInput.getEditText().setText(locationText);
    }

    /**
     * Shown through the activity's fragment manager, unlike the duration dialog, which uses this
     * fragment's.
     */
    public void showNoInternetConnectionDialog() {
        NoInternetDialog noInternetDialog = new NoInternetDialog();
        noInternetDialog.show(getActivityFragmentManager(), "no_internet_dialog");
    }

    public void showNotesText(String notesText) {
        notesTextInput.getEditText().setText(notesText);
    }

    /**
     * The caller chooses 12- or 24-hour display; the picked hour and minute go straight to the
     * presenter.
     */
    public void showTimePickerDialog(int hourOfDay, int minute, boolean is24HourView) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getPrireRoActivity(), R.style.DatePickerDialogTheme, (view, pickedHourOfDay, pickedMinute) -> presenter.onTimePicked(pickedHourOfDay, pickedMinute), hourOfDay, minute, is24HourView);

        timePickerDialog.show();
    }


    public void showTitleText(String titleText) {
        titleTextInput.getEditText().setText(titleText);
    }

    public void showToastMessage(String message) {
        Toast.makeText(CoreFragment.mApp, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Index 0 puts the newest recipient first. Clearing the text removes the typed query, and
     * because empty text is filtered out of the search stream this causes no search.
     */
    public void updateAutocompleteField(ViewGroup recipientRowView) {
        participantsContainerView.addViewToContainer(recipientRowView, 0);
        participantsContainerView.setText("");
    }

    /**
     * A list entry whose display values come from rendering each template string with Mustache
     * against the original map, then passing the rendered text through translation. Every template
     * value must be a String, or the cast in the constructor throws.
     */
    public static class SuggestionItem {
        protected final Map<String, Object> values = new HashMap<>();
        protected Map<String, Object> original;

        public SuggestionItem(Map<String, Object> original, Map<String, Object> templates) {
            this.original = original;
            RenderValues renderer = new RenderValues(this.original);
            // Render each template against the original values, then translate the result
            for (String key : templates.keySet()) {
                Object value = templates.get(key);
                String rendered = MustacheHelper.execute((String) value, renderer);
                this.values.put(key, CoreFragment.mTrHelper.find(rendered));
            }
        }

        public Map<String, Object> getValues() {
            return values;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this text in each row; an item without a "title" value shows an
            // empty string.
            return values.containsKey("title") ? ((String) values.get("title")) : "";
        }
    }
}
