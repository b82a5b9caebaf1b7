/*
 * Fetches the user's MeDoc through MeDoc.getMeDocSync inside an AsyncTask's doInBackground and
 * passes the result to the callback from onSuccess, the only place the callback is called.
 */
package com.prirero.android.lock.app.data;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.MeDoc;

public class DocumentDataServiceApiImpl implements DocumentDataServiceApi {

  @Override
  public void getMeDocumentData(final DocumentDataServiceCallback<MeDoc> documentDataServiceCallback) {
    new AsyncTask<Void, Void, MeDoc>() {
      @Override
      protected MeDoc doInBackground(Void... voids) throws Exception {
        return MeDoc.getMeDocSync();
      }

      @Override
      protected void onSuccess(MeDoc meDoc) {
        documentDataServiceCallback.onLoaded(meDoc);
      }
    }.execute();
  }
}
