package com.prirero.android.pdf;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the seed event ({@code seedevent01}, person p1001 of code ABC123) the active event through
 * the app's own model classes, with its device database open, while activation by code cannot yet
 * install it; opens navs as the app's {@code opennav} links do.
 */
public final class SeedEvent {

    private SeedEvent() {
    }

    public static PrireRoEvent activate(boolean testEvent, String email) throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("eid", "seedevent01");
        info.put("pid", "p1001");
        info.put("shortcode", "ABC");
        PrireRoEvent event = ObjectMapperFactory.getObjectMapper().convertValue(info, PrireRoEvent.class);
        Map<String, Object> doc = new HashMap<>();
        doc.put("eid", "seedevent01");
        doc.put("test_event", testEvent);
        event.setEventDoc(ObjectMapperFactory.getObjectMapper().convertValue(doc, EventDocument.class));
        Map<String, Object> person = new HashMap<>();
        person.put("_id", "p1001");
        person.put("fname", "Ada");
        person.put("lname", "Example");
        person.put("email", email);
        event.setActivatedPerson(ActivatedPerson.newInstance(person));
        // The event database key normally comes from the device's me document.
        event.setDeviceDatabase(PrireRoApplication.getInstance().getDeviceServer()
                .openDatabase(PrireRoApi.getEventLocalDatabaseName("seedevent01-p1001"), true));
        PrireRoApplication.getInstance().setActiveEvent(event);
        return event;
    }

    /** Opens a nav as an {@code opennav} link does. */
    public static void openNav(Map<String, Object> nav) {
        Map<String, Object> link = new HashMap<>();
        link.put("method", "opennav");
        link.put("params", nav);
        PrireRoUri.parse(link).getFunction().execute(null);
    }
}
