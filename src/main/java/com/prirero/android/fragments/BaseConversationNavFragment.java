/*
 * Base for conversation nav fragments; it reads participants and the conversation id from the map
 * returned by the nav document's getDsContext(), converting the raw values with CouchTyper.
 */
package com.prirero.android.fragments;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;

import java.util.Map;

public abstract class BaseConversationNavFragment<ND extends NavDoc, V extends NavFragmentView> extends NavFragment<ND, V> {

	public Map<String,String> getAllParticipants(){
		return CouchTyper.toMap(getNavDoc().getDsContext().get("participants"));
	}
	
	public String getConversationId(){
		return CouchTyper.toString(getNavDoc().getDsContext().get("conversation_id"));
	}
}
