/*
 * Hands out the shared repositories; each call builds a new service, but only the first one
 * reaches the singletons.
 */
package com.prirero.android.lock.app.data;

public class Injection {
    public static AppLockDataRepository provideLockDataRepository() {
        return AppLockDataRepositories.getInAssetsAppLockInstance(new AppLockDataServiceApiImpl());
    }

  public static DocumentRepository provideDocumentRepository() {
    return AppLockDataRepositories.getInCouchDbInstance(new DocumentDataServiceApiImpl());
  }
}
