/*
 * Lets scripts show and cancel local notifications through the shared notification helper.
 * presentNow builds notification parameters from a script map, turning each entry of its urls list
 * into a string and deriving a numeric id from the group id, then creates and displays the
 * notification. displayNotification instead converts the map into a ScriptNotificationInfo and
 * passes its id, message and app script on.
 */
package com.prirero.android.appscripts.core.context;

import android.app.Notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AsLocalNotifications extends JsAwareObject {

	private static final long serialVersionUID = -6392418988346946773L;
	private NotificationHelper notificationHelper;

	public AsLocalNotifications() {
		notificationHelper = NotificationHelper.getInstance();
	}

	public void presentNow(@Nullable Map data) {
		Map<String, Object> defaultMap = new HashMap<>();

		// The entries are copied first, so replacing urls below does not change the caller's map.
		defaultMap.putAll(data);

		final List<String> localNotificationArrayList = new ArrayList<>();

		// The urls key must hold a list; each entry is converted to a string.
		for (Object image : (List) defaultMap.get("urls")) {
			localNotificationArrayList.add(CouchTyper.toString(image));
		}
		defaultMap.put("urls", localNotificationArrayList);

		Integer notificationId;

		String groupId = CouchTyper.toString(defaultMap.get("notification_group_id"));
		// The helper turns the group id into an integer, so maps with the same group id are shown
		// under the same id.
		notificationId = notificationHelper.toIntegerId(groupId);
		NotificationParams localNotificationData = new NotificationParams(defaultMap);
		Notification notification = notificationHelper.createNotification(localNotificationData);
		notificationHelper.displayNotification(notificationId, notification);
	}

	public void displayNotification(@Nullable Map map) {
		ScriptNotificationInfo notificationInfo = ObjectMapperFactory.getObjectMapper().convertValue
				(map, ScriptNotificationInfo.class);
		notificationHelper.displayNotification(notificationInfo.id, notificationInfo.message, notificationInfo.appScript);
	}


	public void dismissNotification(@Nullable String notificationId) {
		notificationHelper.cancelNotification(notificationId);
	}

	/**
	 * Target type for displayNotification; the JSON names notification_group_id, message and
	 * app_script are bound to these fields.
	 */
	public static class ScriptNotificationInfo {
		@JsonProperty("notification_group_id")
		public String id;

		@JsonProperty("message")
		public MessageInfo message;

		@JsonProperty("app_script")
		public AppScriptInfo appScript;
	}
}
