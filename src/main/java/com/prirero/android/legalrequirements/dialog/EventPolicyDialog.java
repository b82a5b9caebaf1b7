/*
 * Titleless dialog fragment that lists the legal requirements from its arguments as checkboxes,
 * with an OK/Cancel bar below, and reports when all are accepted. onCreate reads the list.
 * onCreateView builds the checkbox view through PrireRoPolicyCreator, appends the bar and wires
 * the buttons. Each checkbox click returns through onPolicyCheckBoxClicked to enable or disable
 * OK. OK stores the accepted ids and notifies the listener; Cancel and Back only dismiss.
 */
package com.prirero.android.legalrequirements.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Stream;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.PrireRoPolicyCreator;
import com.prirero.android.legalrequirements.data.LegalRequirement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EventPolicyDialog extends DialogFragment implements PrireRoPolicyCreator.PrireRoPolicyCheckBoxListener {
    public static final String LEGAL_REQUIREMENTS_ARG = "legal_requirements";
    private PolicyDialogListener policyDialogListener;
    /**
     * Starts empty and stays empty unless the LEGAL_REQUIREMENTS_ARG argument holds a list. The
     * isAccepted flags on these items drive both the acceptance checks and the stored ids.
     */
    private ArrayList<LegalRequirement> legalRequirements = new ArrayList<>();
    private LinearLayout prireRoPolicyLayout;
    private TrHelper trHelper = TrHelper.getInstance();
    private Button okButton;
    private Button cancelButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);

        if (getArguments() != null && getArguments().getSerializable(LEGAL_REQUIREMENTS_ARG) != null) {
            legalRequirements = (ArrayList<LegalRequirement>)getArguments().getSerializable(LEGAL_REQUIREMENTS_ARG);
        }

        // Blocks dismissal by outside touch and the default back handling. The dialog from
        // onCreateDialog overrides back to dismiss anyway, without notifying the listener.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                EventPolicyDialog.this.dismiss();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_policy_dialog, container, false);
        // prireRoPolicyLayout is only built when requirements exist. With an empty list a plain
        // vertical layout is used so the bottom bar can still be added.
        createPrireRoPolicyViewIfNecessary();
        if (prireRoPolicyLayout == null) {
            prireRoPolicyLayout = new LinearLayout(getContext());
            prireRoPolicyLayout.setOrientation(LinearLayout.VERTICAL);
        }

        ScrollView eventPolicyLayout = (ScrollView) rootView.findViewById(R.id.policy_container);

        // The bar goes last inside the scrolled layout, so it scrolls with the policies.
        // initBottomBar must run before initListeners because it assigns both buttons.
        prireRoPolicyLayout.addView(initBottomBar());

        eventPolicyLayout.addView(prireRoPolicyLayout);

        initListeners();
        return rootView;
    }

    public interface PolicyDialogListener {
        void onAllPoliciesAccepted();
    }

    @Override
    public void onPolicyCheckBoxClicked() {
        enableOkButtonWhenAllRequirementsAreChecked();
    }

    private void createPrireRoPolicyViewIfNecessary() {
        if (hasPrireRoPolicies()) {
            // The colour comes from the events-list navigation bar background in the container
            // theme, falling back to app_primary_color. blockingGet waits on the calling thread
            // until the theme is available.
            int objectMenuItemTextColor = ThemeHelper.getInstance()
                    .parseColor(ThemeHelper.getInstance().getContainerTheme().blockingGet()
                        .getNav("eventslist_nav")
                        .path("navigation_bar")
                        .path("background_color")
                    .asText(), getContext().getResources().getColor(R.color.app_primary_color));

            // The activity is cast to PrireRoActivity, so when policies exist, hosting this dialog
            // in another activity throws ClassCastException here.
            prireRoPolicyLayout = (LinearLayout) new PrireRoPolicyCreator((PrireRoActivity) getActivity(), this)
                    .createPrireRoPolicyView(legalRequirements, objectMenuItemTextColor);
        }
    }

    private void enableOkButtonWhenAllRequirementsAreChecked() {
        if (areAllPrireRoPolicesAccepted()) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private boolean areAllPrireRoPolicesAccepted() {
        // allMatch is true for an empty list; hasPrireRoPolicies guards against that case
        // elsewhere.
        return Stream.of(legalRequirements)
                .allMatch(legalRequirement -> legalRequirement.isAccepted);
    }

    private boolean hasPrireRoPolicies() {
        return legalRequirements != null && legalRequirements.size() > 0;
    }

    private View initBottomBar() {
        View bottomBar = getLayoutInflater().inflate(R.layout.event_policy_dialog_bottom_bar, null);
        cancelButton = (Button)bottomBar.findViewById(R.id.cancel_button);
        okButton = (Button)bottomBar.findViewById(R.id.ok_button);

        return bottomBar;
    }

    private void initListeners() {
        cancelButton.setOnClickListener(view -> {
            dismiss();
        });

        okButton.setOnClickListener(view -> {
            // Acceptance is checked again on click rather than relying on the button state. With
            // an empty list allMatch is true, so OK stores an empty set and still notifies the
            // listener.
            if (areAllPrireRoPolicesAccepted()) {
                storeEventLegalRequirementsAcceptedIds();
                if (policyDialogListener != null) {
                    policyDialogListener.onAllPoliciesAccepted();
                }
                dismiss();
            } else {
                Toast.makeText(getActivity(), trHelper.findBundled("login.legal_requirements.error"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void storeEventLegalRequirementsAcceptedIds() {
        // Only accepted ids are kept, and the HashSet drops duplicates before they are stored for
        // the activity.
        List<String> acceptedLegalRequirementsIds = Stream.of(legalRequirements)
                .filter(policy -> policy.isAccepted)
                .map(policy -> policy.id).toList();

        LegalRequirementsManagerImpl.INSTANCE.storeEventLegalRequirementsAcceptedIds(getActivity(),
                new HashSet<String>(acceptedLegalRequirementsIds));
    }

    /**
     * Only the listener is set here, not arguments, so callers must add LEGAL_REQUIREMENTS_ARG
     * through setArguments. The listener lives only in a field, so an instance recreated by the
     * framework has none, and OK then skips the callback.
     */
    public static EventPolicyDialog newInstance(PolicyDialogListener policyDialogListener) {

        EventPolicyDialog eventPolicyDialog = new EventPolicyDialog();
        eventPolicyDialog.setPolicyDialogListener(policyDialogListener);
        return eventPolicyDialog;
    }

    private void setPolicyDialogListener(PolicyDialogListener policyDialogListener) {
        this.policyDialogListener = policyDialogListener;
    }
}
