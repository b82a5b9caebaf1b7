/*
 * Opens the system contact editor, pre-filled from the function's parameters, which follow the
 * JSON shape in the class comment. Each of the seven keys is read and turned into text with
 * CouchTyper. First and last name are joined with a space into one display name. Phone and email
 * are both marked as work entries. The analytics event is recorded before the editor opens, so it
 * counts attempts, not saved contacts.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ExportContactEvent;

import java.util.Map;

/**
 * {
 * "fname":"","lname":"","position":"","company":"","phone":"","email":"","notes":""
 * }
 */
class AddContactFunction extends PrireRoFunction {
    /**
     * Keys of the parameter map. They must match the JSON field names exactly.
     */
    private static final String firstNameKey = "fname";
    private static final String lastNameKey = "lname";
    private static final String phoneKey = "phone";
    private static final String emailKey = "email";
    private static final String companyKey = "company";
    private static final String positionKey = "position";
    private static final String notesKey = "notes";

    @Override
    public void execute(Fragment fragment) {
        AnalyticManager.getInstance().add(new ExportContactEvent());
        Map<String, Object> params = getParameters();
        String fName = CouchTyper.toString(params.get(firstNameKey));
        String lName = CouchTyper.toString(params.get(lastNameKey));
        String company = CouchTyper.toString(params.get(companyKey));
        String position = CouchTyper.toString(params.get(positionKey));
        String phone = CouchTyper.toString(params.get(phoneKey));
        String email = CouchTyper.toString(params.get(emailKey));
        String notes = CouchTyper.toString(params.get(notesKey));

        // ACTION_INSERT with the raw-contact type opens an editor instead of saving directly, so
        // the user still confirms. For example, fname "Ann" and lname "Lee" give the name "Ann
        // Lee".
        Intent intent = new Intent(Intent.ACTION_INSERT).
                setType(ContactsContract.RawContacts.CONTENT_TYPE).
                putExtra(ContactsContract.Intents.Insert.NAME, fName + " " + lName).
                putExtra(ContactsContract.Intents.Insert.COMPANY, company).
                putExtra(ContactsContract.Intents.Insert.JOB_TITLE, position).
                putExtra(ContactsContract.Intents.Insert.PHONE, phone).
                putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).
                putExtra(ContactsContract.Intents.Insert.EMAIL, email).
                putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).
                putExtra(ContactsContract.Intents.Insert.NOTES, notes).
                putExtra("finishActivityOnSaveCompleted", true);

        // The result comes back to the fragment's onActivityResult under this request code.
        fragment.startActivityForResult(intent, 27083);
    }
}
