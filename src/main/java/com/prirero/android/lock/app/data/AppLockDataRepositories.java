/*
 * Keeps one process-wide instance of each repository type, created lazily behind synchronized
 * getters, so concurrent first calls still build only one object.
 */
package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

public class AppLockDataRepositories {

  private static AppLockDataRepository appLockDataRepository;
  private static DocumentRepository documentRepository;

  private AppLockDataRepositories() {
  }

  public static synchronized AppLockDataRepository getInAssetsAppLockInstance(@NonNull AppLockDataServiceApi appLockDataServiceApi) {
    Preconditions.checkNotNull(appLockDataServiceApi);
    // Only the first non-null service is used; later arguments pass the null check and are then
    // ignored, and getInCouchDbInstance behaves the same way.
    if (appLockDataRepository == null) {
      appLockDataRepository = new InAssetsLockRepository(appLockDataServiceApi);
    }
    return appLockDataRepository;
  }

  public static synchronized DocumentRepository getInCouchDbInstance(@NonNull DocumentDataServiceApi documentDataServiceApi) {
    Preconditions.checkNotNull(documentDataServiceApi);
    if (documentRepository == null) {
      documentRepository = new InCouchDbRepository(documentDataServiceApi);
    }
    return documentRepository;
  }
}
