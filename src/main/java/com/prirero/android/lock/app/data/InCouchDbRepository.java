/*
 * Wraps the document service and caches the user's MeDoc after its first load; later getMeDocument
 * calls reply at once from the cache until refreshData resets it to null, so the next call loads
 * again.
 */
package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.models.MeDoc;

public class InCouchDbRepository implements DocumentRepository {

  private final DocumentDataServiceApi documentDataServiceApi;
  private MeDoc cachedMeDoc;

  public InCouchDbRepository(@NonNull DocumentDataServiceApi documentDataServiceApi) {
    this.documentDataServiceApi = Preconditions.checkNotNull(documentDataServiceApi);
  }

  @Override
  public void getMeDocument(final LoadMeDocumentCallback loadMeDocumentCallback) {

    if (cachedMeDoc == null) {
      documentDataServiceApi.getMeDocumentData(new DocumentDataServiceApi.DocumentDataServiceCallback<MeDoc>() {
        @Override
        public void onLoaded(MeDoc meDoc) {
          // Cached before the caller is told, so a nested getMeDocument call is answered from the
          // cache.
          cachedMeDoc = meDoc;
          loadMeDocumentCallback.onMeDocumentLoaded(meDoc);
        }
      });
    } else {
      loadMeDocumentCallback.onMeDocumentLoaded(cachedMeDoc);
    }
  }

  @Override
  public void refreshData() {
    cachedMeDoc = null;
  }
}
