/*
 * Handles pushes that carry no notification type, working directly from the raw Bundle. It flushes
 * personal replication unless the service manager is sleeping. It broadcasts each entry of the
 * events extra as a function target. It then reads the JSON payload; if the payload names a
 * locally known event and has type urls, NotificationFetcher downloads each notification by id.
 * Each download is merged into the notification extra and displayed. Failures while reading the
 * payload or looking up the event are only logged.
 */
package com.prirero.android.services.gcm.strategies;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notification strategy responsible for the old notifications without type set in the payload.
 */
public class LegacyNotificationStrategy extends NotificationStrategy {

  protected final ServiceManager serviceManager = ServiceManager.getInstance();
  private NotificationHelper notificationHelper = NotificationHelper.getInstance();
  protected final Bundle notificationBundle;

  public LegacyNotificationStrategy(Bundle notificationBundle, Context ctx) {
    super(ctx);
    this.notificationBundle = notificationBundle;
  }

  @Override
  public void handlePushNotification() {
    ServiceManager sm = ServiceManager.getInstance();
    if (!sm.isSleeping()) {
      sm.flushReplication(ReplStreamType.PERSONAL);
    }


    final Bundle bundle = notificationBundle;
    final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
    // The events extra may be a JSON array or a single plain string. A value that fails to parse
    // as a list is used whole as one event. Example: ["a","b"] gives two events, while a bare a
    // gives one.
    String eventSetting = bundle.getString("events");

    List<String> events = new ArrayList<>();
    if (eventSetting != null) {
      try {
        events.addAll(mapper.readValue(eventSetting, List.class));

      } catch (Exception ex) {
        //When the setting is not a list.
        if (eventSetting != null) {
          events.add(eventSetting);
        }
      }
    }
    //Just run the action, and don't check whether to show the notification or not.
    for (String event: events) {
      runEvent(event, ctx);
    }

    final String notificationString = bundle.getString("notification");
    try {
      // The payload extra is read as a JSON object of strings. A payload that fails to read lands
      // in the outer catch, which only logs.
      Map<String, String> payload = mapper.readValue(bundle.getString("payload"), Map.class);
      // parseBoolean(null) is false, so a payload without flushrepl never triggers a flush.
      final boolean shouldFlushRepl = Boolean.parseBoolean(payload.get("flushrepl"));
      String type = payload.get("type");
      String eid = payload.get("eid");
      String pid = payload.get("pid");

      PrireRoEvent event = MeDoc.getMeDocSync().getEvent(eid, pid);
      //Notifications now need to run against an enabled event.
      if (event == null) {
        // Returning here also skips the flushrepl step, which runs only for a known event.
        return;
      }
      if (shouldFlushRepl) {
        serviceManager.flushReplications();
      }
      // Only type urls, in any letter case, leads to a notification. Other types end after the
      // optional flush.
      if (type != null && type.equalsIgnoreCase("urls")) {
        final String notificationId = payload.get("pnid");
        // Our new http based PN

        new NotificationFetcher(event) {
          @Override
          protected void onSuccess(List<Map<String, Object>> responses) {
            for (Map<String, Object> notificationInfo : responses) {
              try {
                // Without a notification extra nothing is displayed, even though the responses
                // were fetched.
                if (notificationString != null) {
                  try {
                    Map<String, Object> notification = mapper.readValue(notificationString, Map.class);
                    // The translated default title is set only when the extra lacks one. putAll
                    // runs afterwards, so a title in the fetched response overrides both.
                    if (notification.get("title") == null) {
                      notification.put("title", TrHelper.getInstance().find("notifications.new_message.title"));
                    }
                    notification.putAll(notificationInfo);

                    Notification notif = notificationHelper.createNotification(new NotificationParams(notification));
                    notificationHelper.displayNotification(notif);
                  } catch (Exception e) {
                    PrireRoLog.e(TAG, "Unable to create notification", e);
                  }
                }
              } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to execute urls from notification", e);
              }
            }

          }
        }.execute(notificationId);

      }
    } catch (Exception e) {
      PrireRoLog.w(TAG, "Unable to read payload data! ::: " + bundle.getSerializable("payload"), e);
    }
  }

  /**
   * Renders the event string as a Mustache template against a new RenderValues and sends the
   * result locally under the EXECUTE_PRIRERO_FUNCTION action. A render or send failure is logged,
   * and the caller's loop continues with the remaining events.
   */
  protected void runEvent(String event, Context ctx) {
    RenderValues renderTarget = new RenderValues();

    try {
      Intent executeTarget = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
      executeTarget.putExtra("target", MustacheHelper.execute(event, renderTarget));
      LocalBroadcastManager.getInstance(ctx).sendBroadcast(executeTarget);
    } catch (Exception e) {
      PrireRoLog.e(TAG, "Unable to execute target!", e);
    }
  }

  /**
   * Abstract so each caller supplies onSuccess, which receives the fetched notification maps in
   * the order of the ids given.
   */
  public static abstract class NotificationFetcher extends AsyncTask<String, Void, List<Map<String, Object>>> {

    private final PrireRoEvent targetEvent;

    public NotificationFetcher(PrireRoEvent targetEvent) {
      this.targetEvent = targetEvent;
    }

    @Override
    protected List<Map<String, Object>> doInBackground(String... notificationIds) throws Exception {
      ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
      List<Map<String, Object>> notifications = new ArrayList<>();
      // Each id is fetched on its own. A failed request or parse is logged and skipped, so the
      // list can be shorter than the ids given, or empty.
      for (String notificationId : notificationIds) {
        try {
          // The response body stream from the notification URL for the target event is parsed
          // directly into a map.
          Map<String, Object> notificationInfo = objectMapper.readValue(new RemoteUrlLoader(PrireRoApi.getNotificationUrl(targetEvent, notificationId), targetEvent, null, false).get().body().byteStream(), Map.class);
          notifications.add(notificationInfo);
        } catch (Exception e) {
          PrireRoLog.e(TAG, "Failed to get response for PN id: " + notificationId, e);
        }
      }
      return notifications;
    }

    @Override
    protected abstract void onSuccess(List<Map<String, Object>> response);
  }
}
