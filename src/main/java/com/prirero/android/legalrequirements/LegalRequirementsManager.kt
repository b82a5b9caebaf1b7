package com.prirero.android.legalrequirements

import android.content.Context

import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

interface LegalRequirementsManager {

	/**
	 * Exactly one of these three methods is expected per load request.
	 */
	interface LoadLegalRequirementsCallback {
		fun onDownloadSuccess(legalRequirements: ArrayList<LegalRequirement>)
		fun onDownloadFailed(error: Throwable)
		fun onDownloadMissing()
	}

	// Loads the legal requirements of a brand and reports the result to the callback.
	fun getLegalRequirementsForBrand(brand: String, callback: LoadLegalRequirementsCallback, callerClassName: String)

	// Loads the legal requirements for a brand and an event short code and reports the result to the callback.
	fun getLegalRequirementsForBrandAndShortCode(brand: String, shortCode: String, callback: LoadLegalRequirementsCallback, callerClassName: String)

	// Store, get and clear the ids of the legal requirements the user has accepted for the app and for his current event.
	fun storeAppLegalRequirementsAcceptedIds(applicationContext: Context, legalRequirementIds: Set<String>)
	/**
	 * Event ids are stored separately from app ids so they can be cleared on their own.
	 */
	fun storeEventLegalRequirementsAcceptedIds(applicationContext: Context, legalRequirementIds: Set<String>)
	fun getAppLegalRequirementsAcceptedIds(applicationContext: Context): Set<String>
	fun getEventLegalRequirementsAcceptedIds(applicationContext: Context): Set<String>
	fun clearEventLegalRequirementsAcceptedIds(applicationContext: Context)
}
