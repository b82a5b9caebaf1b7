/*
 * Builds the variable map handed to the Mustache renderer: each instance copies the shared static
 * globalMappings, then adds device, app and active-event values and a set of helper Lambda fields
 * that templates invoke as sections. The static setters (addGlobalMappings, setActivatedPerson,
 * addActivatedPersonExtensionMapping) fill globalMappings, and they must run before an instance is
 * built for their values to show up in it, because initialize copies that map only once. Most
 * helper lambdas render their fragment first and then read the text as "value->ifTrue|ifFalse", as
 * a count of seconds or as a lookup key. The overridden get refreshes the timestamp and
 * orientation keys on every lookup.
 */
package com.prirero.android.utils;

import android.content.res.Configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.samskivert.mustache.Lambda;
import com.samskivert.mustache.Template.Fragment;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Extends a map for putting variables that will iterated and replaced through mustache using an iterator.
 */
public class RenderValues extends LinkedHashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = -274697925882625490L;
    protected static final String TAG = RenderValues.class.getSimpleName();
    /**
     * Taken once when the class loads and shared by all static and instance code here; initialize
     * and get read the active event, configuration and device info through it.
     */
    protected static PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final TrHelper trHelper = TrHelper.getInstance();


    /**
     * Shared by every instance and synchronized for concurrent put and get. Each constructor
     * copies its entries with putAll, so later changes reach only instances created afterwards,
     * and instance keys set in initialize override global keys with the same name.
     */
    public static Map<String, Object> globalMappings = Collections.synchronizedMap(new HashMap<>());


    //
    //These should probably be combined
    //
    protected static final String CURRENT_TIME_STAMP_COMMON_KEY = "currenttimestamp";
    /**
     * This key, CURRENT_TIME_STAMP_COMMON_KEY and TS_COMMON_KEY all receive the same epoch-seconds
     * string on each get.
     */
    protected static final String UNIX_TIME_COMMON_KEY = "unixtime";
    protected static final String TS_COMMON_KEY = "ts";
    protected static final String DEVICE_ORIENTATION_COMMON_KEY = "deviceorientation";

    /**
     * initialize runs after super(), so the map is already populated with globals, helpers and
     * device values as soon as the constructor returns.
     */
    public RenderValues() {
        super();
        initialize();
    }

    /**
     * converts unicode char e.g \u03b2 to
     * its corresponding char
     */
    private String transformUnicodeChar(String text) {
        String regex = "\\\\u([0-9A-Fa-f]{4})";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(text);
        // The matcher walks the original text while the string is rewritten, so each escape found
        // is handled even if an earlier replacement already removed it.
        while (matcher.find()) {
            String conversionChar = matcher.group(0);
            char uChar = (char) Integer.parseInt(matcher.group(1), 16);
            text = text.replaceAll("\\" + conversionChar, Character.toString(uChar));
        }

        return text;
    }

    //
    // FIXME: This needs to become extensible
    protected static Map<String, Object> activatedPersonExtension = new HashMap<String, Object>();

    /**
     * Keeps the value in the static extension map that setActivatedPerson attaches to later
     * persons. If a person map is already published, the whole extension map is also hung under
     * its "_ext" key.
     */
    public static void addActivatedPersonExtensionMapping(String key, Object value) {
        activatedPersonExtension.put(key, value);
        if (RenderValues.globalMappings.get("activatedperson") != null) {
            // The cast relies on setActivatedPerson having stored a Map under "activatedperson";
            // actpax points to the same map object, so it sees "_ext" as well.
            Map<String, Object> ap = (Map<String, Object>)RenderValues.globalMappings.get("activatedperson");
            ap.put("_ext", activatedPersonExtension);
        }
    }

    /**
     * Caller values are copied before initialize, so any caller key that matches a global or
     * built-in key, such as "tr" or "online", is overwritten. A null map just yields the default
     * values.
     */
    public RenderValues(Map<String, ? extends Object> renderValues) {
        super();
        if (renderValues != null) {
            putAll(renderValues);
        }

        initialize();
    }

    public static void addGlobalMapping(String key, Object value) {
        globalMappings.put(key, value);
    }

    /**
     * Returns without changes when no event is active; otherwise it publishes the device IP and
     * the event's node and database URLs for all later instances.
     */
    public static void addGlobalMappings() {
        PrireRoEvent activeEvent = mApp.getActiveEvent();
        if (activeEvent == null) {
            return;
        }
        PrireRoDatabase db = activeEvent.getEventDatabase();

        String spotaddr = NetworkHelper.getIpAddress();

        RenderValues.globalMappings.put("ip_address", spotaddr);
        RenderValues.globalMappings.put("cloudinstanceurl", activeEvent.getNodeUrl());
        try {
            // If building either URL throws CharacterCodingException, the URL keys not yet written
            // are skipped, but default_db below is still set.
            RenderValues.globalMappings.put("couchbase_url", db.getDbHostUrlBuilder().toUrlString());
            RenderValues.globalMappings.put("couchbase_url/default_db", db.getUrlBuilder().toUrlString());

        } catch (CharacterCodingException e) {
            PrireRoLog.e(TAG, "Malformed server/db url", e);
        }
        RenderValues.globalMappings.put("default_db", db.getDatabaseName());
    }

    /**
     * Clears both static maps; instances already created keep the entries they copied.
     */
    public static void clearGlobalMappingsAndActivatedPersonExtension() {
        globalMappings.clear();
        activatedPersonExtension.clear();
    }

    /**
     * Appends value of actpax to globalmappings hashmap
     */
    public static void setActivatedPerson(ActivatedPerson activatedPerson) {
        // Throws Guava's VerifyException on null before anything is published.
        Verify.verifyNotNull(activatedPerson, "ActivatedPerson is NULL!");
        // Extensions are attached only when at least one has been registered, so an empty
        // extension map leaves the person unchanged.
        if (activatedPersonExtension.size() > 0) {
            activatedPerson.setActivatedPersonExtensionsMap(activatedPersonExtension);
        }

        // The same map object goes under both "activatedperson" and "actpax", so any later change
        // to apReps, including the vault merge below, shows up under both keys.
        Map<String, Object> apReps = activatedPerson.mapRepresentation();
        globalMappings.put("activatedperson", apReps);
        globalMappings.put("actpax", apReps);
        globalMappings.put("pid", activatedPerson.getId());


        //
        // Getting _fp_vault object to be set as a single encrypted JSON string.
        // This is a very hacky way of handling the scenario and needs to be looked at.
        //
        if (activatedPerson.getFpVault() != null && mApp.getActiveEvent() != null && mApp.getActiveEvent().getEventManifest().getContextFpVault() != null) {
            // Runs only when the person carries an encrypted vault, an event is active and the
            // event manifest has a context vault; all three are checked before the event key is
            // read.
            try {
                String encFpVault = activatedPerson.getFpVault();
                AESEncryption decryptor = new AESEncryption(mApp.getActiveEvent().getPrivateKey());
                // Registers the event key with AsActPax under "private_key" before decryption
                // starts, so it is set even if decryption or parsing fails afterwards.
                AsActPax.addProperty("private_key", mApp.getActiveEvent().getPrivateKey());

                String decryptedVault = decryptor.decrypt(encFpVault);

                // The decrypted text is parsed as a JSON object into a Map; anything else throws
                // and ends in the catch below.
                Map<String, Object> fpVault = ObjectMapperFactory.getObjectMapper().readValue(decryptedVault.getBytes(), Map.class);
                for (Map.Entry<String, Object> e : fpVault.entrySet()) {
                    // Vault entries overwrite same-named keys in the person map and are also
                    // copied one by one into AsActPax.
                    apReps.put(e.getKey(), e.getValue());
                    AsActPax.addProperty(e.getKey(), e.getValue());
                }

                AsActPax.addProperty("_fp_vault", fpVault);

                // apReps is the same object stored above, so these puts only re-store it under the
                // same keys.
                globalMappings.put("activatedperson", apReps);
                globalMappings.put("actpax", apReps);
            } catch (Exception ei) {
                ei.printStackTrace();
            }
        }



    }

    /**
     * Lambdas are transient fields, so they are excluded from field serialization; they reach
     * templates only through the map entries that initialize adds.
     */
    public final transient Lambda tr = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            // The rendered section text is the translation key, and whatever trHelper.find returns
            // for it is written out.
            String trKey = frag.execute();
            out.write(trHelper.find(trKey));
        }
    };

    public final transient Lambda empty = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                // Expects "value->ifTrue|ifFalse". Both branches are rendered as templates before
                // the choice is made, and a missing "->" causes an index error that is logged and
                // writes nothing.
                String fragString = frag.execute();
                String left = fragString.split("->")[0];
                String right = fragString.split("->")[1];

                String trueAction = right.split("\\|")[0];
                String falseAction = null;
                if (right.split("\\|").length > 1) {
                    falseAction = right.split("\\|")[1];
                }

                String trueTr = MustacheHelper.execute(trueAction, this);
                String falseTr = falseAction != null ? MustacheHelper.execute(falseAction, this) : "";

                // Values that count as empty are "", "[]", "{}" and "null". For example,
                // "[]->none|some" writes the rendered "none", while "x->none|some" writes "some",
                // and writes "" when no "|" branch is given.
                if (left == null || "".equals(left) || "[]".equals(left) || "{}".equals(left) || "null".equals(left))
                    out.write(trueTr);
                else
                    out.write(falseTr);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.empty failed: unable to execute template from: " + frag);
            }
        }
    };

    public final transient Lambda notempty = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                String fragString = frag.execute();
                String left = fragString.split("->")[0];
                String right = fragString.split("->")[1];

                String trueAction = right.split("\\|")[0];
                String falseAction = null;
                if (right.split("\\|").length > 1) {
                    falseAction = right.split("\\|")[1];
                }

                String trueTr = MustacheHelper.execute(trueAction, this);
                String falseTr = falseAction != null ? MustacheHelper.execute(falseAction, this) : "";

                // Same emptiness test as empty with the branches swapped: "[]->yes|no" writes
                // "no".
                if (left == null || "".equals(left) || "[]".equals(left) || "{}".equals(left) || "null".equals(left))
                    out.write(falseTr);
                else
                    out.write(trueTr);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.notempty failed: unable to execute template from: " + frag);
            }
        }
    };

    public final transient Lambda equalsto = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                // Expects "base|cand1|cand2->ifTrue|ifFalse" and writes ifTrue only when every
                // candidate equals base, ignoring case.
                String fragString = frag.execute();
                String left = fragString.split("->")[0];

                // Split on the '|' separator, but keep the trailing empty values
                String[] leftSet = left.split("\\|", -1);
                String right = fragString.split("->")[1];

                String[] rightSet = right.split("\\|", -1);

                String trueAction = rightSet[0];
                String falseAction = null;
                if (rightSet.length > 1) {
                    falseAction = rightSet[1];
                }

                String trueTr = MustacheHelper.execute(trueAction, this);
                String falseTr = falseAction != null ? MustacheHelper.execute(falseAction, this) : "";

                // Defaults to true, so input with no candidates, such as "abc->yes|no", writes
                // "yes".
                String ret = trueTr;
                for (int i = 1; i < leftSet.length; i++) {
                    // Each side is rendered as a template before comparison, so operands may be
                    // Mustache expressions as well as literals.
                    String currLeft = MustacheHelper.execute(leftSet[0], this);
                    String currRight = MustacheHelper.execute(leftSet[i], this);

                    // A null rendered base never counts as a mismatch.
                    if (currLeft != null && !currLeft.equalsIgnoreCase(currRight)) {
                        ret = falseTr;
                        break;
                    }
                }
                out.write(ret);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.equals_to failed: unable to execute template from: " + frag);
            }
        }
    };


    public final transient Lambda greaterthan = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                String fragString = frag.execute();
                // Expects "base|cand1|cand2->ifTrue|ifFalse" and writes ifTrue as soon as base is
                // greater than any candidate, so the candidates are combined with OR, unlike
                // equals_to.
                String left = fragString.split("->")[0];
                String right = fragString.split("->")[1];

                String[] rightSet = right.split("\\|");
                // Without a split limit, trailing empty candidates are dropped.
                String[] leftSet = left.split("\\|");

                String trueAction = rightSet[0];
                String falseAction = null;
                if (rightSet.length > 1) {
                    falseAction = rightSet[1];
                }

                String trueTr = MustacheHelper.execute(trueAction, this);
                String falseTr = falseAction != null ? MustacheHelper.execute(falseAction, this) : "";

                // Defaults to false, so input with no candidates writes ifFalse. Example:
                // "5|9|3->big|small" fails 5>9, passes 5>3 and writes "big".
                String ret = falseTr;
                for (int i = 1; i < leftSet.length; i++) {
                    String currLeft = MustacheHelper.execute(leftSet[0], this);
                    String currRight = MustacheHelper.execute(leftSet[i], this);

                    // A pair that does not parse as float is logged and skipped, and the loop
                    // moves on to the next candidate.
                    try {
                        float f1 = Float.valueOf(currLeft);
                        float f2 = Float.valueOf(currRight);

                        if (f1 > f2) {
                            ret = trueTr;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }
                out.write(ret);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.greater_than failed: unable to execute template from: " + frag);
            }

        }
    };

    public final transient Lambda lessthan = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                String fragString = frag.execute();
                // Mirrors greater_than with a < test. For example, "2|1|7->lo|hi" fails 2<1,
                // passes 2<7 and writes "lo".
                String left = fragString.split("->")[0];
                String right = fragString.split("->")[1];

                String[] rightSet = right.split("\\|");
                String[] leftSet = left.split("\\|");

                String trueAction = rightSet[0];
                String falseAction = null;
                if (rightSet.length > 1) {
                    falseAction = rightSet[1];
                }

                String trueTr = MustacheHelper.execute(trueAction, this);
                String falseTr = falseAction != null ? MustacheHelper.execute(falseAction, this) : "";

                String ret = falseTr;

                for (int i = 1; i < leftSet.length; i++) {
                    String currLeft = MustacheHelper.execute(leftSet[0], this);
                    String currRight = MustacheHelper.execute(leftSet[i], this);

                    try {
                        float f1 = Float.valueOf(currLeft);
                        float f2 = Float.valueOf(currRight);

                        if (f1 < f2) {
                            ret = trueTr;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }
                out.write(ret);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.less_than failed: unable to execute template from: " + frag);
            }

        }
    };

    public final transient Lambda greaterthanorequalto = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                String fragString = frag.execute();
                // Mirrors greater_than with >=: for "4|4->y|n", 4>=4 holds and "y" is written.
                String left = fragString.split("->")[0];
                String right = fragString.split("->")[1];

                String[] rightSet = right.split("\\|");
                String[] leftSet = left.split("\\|");

                String trueAction = rightSet[0];
                String falseAction = null;
                if (rightSet.length > 1) {
                    falseAction = rightSet[1];
                }

                String trueTr = MustacheHelper.execute(trueAction, this);
                String falseTr = falseAction != null ? MustacheHelper.execute(falseAction, this) : "";

                String ret = falseTr;
                for (int i = 1; i < leftSet.length; i++) {
                    String currLeft = MustacheHelper.execute(leftSet[0], this);
                    String currRight = MustacheHelper.execute(leftSet[i], this);

                    try {
                        float f1 = Float.valueOf(currLeft);
                        float f2 = Float.valueOf(currRight);

                        if (f1 >= f2) {
                            ret = trueTr;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }
                out.write(ret);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.greater_than_or_equal_to failed: unable to execute template from: " + frag);
            }

        }
    };

    public final transient Lambda lessthanorequalto = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                String fragString = frag.execute();
                // Mirrors greater_than with <=: for "4|3->y|n", 4<=3 fails and no candidate is
                // left, so "n" is written.
                String left = fragString.split("->")[0];
                String right = fragString.split("->")[1];

                String[] rightSet = right.split("\\|");
                String[] leftSet = left.split("\\|");

                String trueAction = rightSet[0];
                String falseAction = null;
                if (rightSet.length > 1) {
                    falseAction = rightSet[1];
                }

                String trueTr = MustacheHelper.execute(trueAction, this);
                String falseTr = falseAction != null ? MustacheHelper.execute(falseAction, this) : "";

                String ret = falseTr;
                for (int i = 1; i < leftSet.length; i++) {
                    String currLeft = MustacheHelper.execute(leftSet[0], this);
                    String currRight = MustacheHelper.execute(leftSet[i], this);

                    try {
                        float f1 = Float.valueOf(currLeft);
                        float f2 = Float.valueOf(currRight);

                        if (f1 <= f2) {
                            ret = trueTr;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }
                out.write(ret);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.less_than_or_equal_to failed: unable to execute template from: " + frag);
            }

        }
    };

    public final transient Lambda todevicets = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            // There is no try here, so non-numeric input throws NumberFormatException out of the
            // lambda.
            final long inputSeconds = Long.parseLong(frag.execute());
            long timeMillis = TimeUnit.SECONDS.toMillis(inputSeconds);
            // Shifts an event-zone wall time to device-zone seconds. Example: with event offset
            // +2h and device offset +1h, input 3600 gives 3600000+7200000-3600000 = 7200000 ms and
            // writes 7200. The device offset is looked up at the already shifted instant.
            if (TimeZoneHelper.hasEventTimeZone()) {
                // Apply the event time zone offset
                timeMillis += TimeZoneHelper.getEventTimeZoneOffset(timeMillis);
                // Remove the device time zone offset
                timeMillis -= TimeZoneHelper.getDeviceTimeZoneOffset(timeMillis);
            }
            out.write(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeMillis)));
        }
    };

    public final transient Lambda toeventts = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            // Inverse of todevicets, but the input is parsed as an int, so values beyond the int
            // range throw NumberFormatException, which is not caught here.
            final int inputSeconds = Integer.parseInt(frag.execute());
            long timeMillis = TimeUnit.SECONDS.toMillis(inputSeconds);
            if (TimeZoneHelper.hasEventTimeZone()) {
                // Remove the event time zone offset
                timeMillis -= TimeZoneHelper.getEventTimeZoneOffset(timeMillis);
                // Apply the device time zone offset
                timeMillis += TimeZoneHelper.getDeviceTimeZoneOffset(timeMillis);
            }
            out.write(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeMillis)));
        }
    };

    public final transient Lambda daystartts = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            try {
                // Integer parsing limits input to the int range; multiplying by 1000L keeps the
                // millisecond product in long arithmetic.
                final Integer timestampInSeconds = Integer.valueOf(frag.execute());
                final long timestampMillis = timestampInSeconds * 1000L;
                DateTime dateTime = new DateTime(timestampMillis, TimeZoneHelper.getDeviceTimeZone());
                // Midnight is taken in the device time zone, and the result is cast back to int
                // seconds.
                dateTime = dateTime.withTimeAtStartOfDay();
                out.write(String.valueOf((int) (dateTime.getMillis() / 1000L)));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "daystartts failed: " + e.getMessage());
            }
        }
    };

    public final transient Lambda datefmt = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) {
            try {
                // Expects "pattern,seconds". Everything before the last comma is joined back into
                // the pattern, so "MMM d,yyyy,0" yields the pattern "MMM d,yyyy" and 0 seconds.
                String[] fragmentStringList = frag.execute().split(",");

                /* Hack to account for pattern "MMMMM,dd,yyyy" */
                String pattern = fragmentStringList[0];
                String secondsSinceEpoch = fragmentStringList[fragmentStringList.length - 1];
                if (fragmentStringList.length > 2) {
                    for (int i = 1; i < fragmentStringList.length - 1; i++) {
                        pattern += "," + fragmentStringList[i];
                    }
                }
                /* End hack. */

                Date date = new Date(Long.valueOf(secondsSinceEpoch) * 1000);
                // Built from a Date without a zone argument, so Joda uses its default zone rather
                // than the device zone used by the other date helpers.
                DateTime dt = new DateTime(date);
                DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
                out.write(fmt.print(dt));
            } catch (Exception e) {
                // Bad patterns or numbers are printed and nothing is written.
                e.printStackTrace();
            }
        }
    };

    public transient Lambda donotrender = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            // Writes the section's raw template source, so "{{name}}" inside it comes out
            // literally instead of being resolved.
            out.write(frag.decompile());
        }
    };

    // Short date and time pattern of the system locale
    private static final String mLocalDateTimeFormatPattern =  DateTimeFormat.patternForStyle("SS", DeviceHelper.getSystemDefaultLocale());
    // Same pattern without the year
    private static final String mDayMonthTimeFormatPattern = mLocalDateTimeFormatPattern.replaceAll(".y+", "");

    public transient Lambda daymonthtime = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            // Input is epoch seconds formatted in the device zone; non-numeric input throws out of
            // the lambda.
            final long timeInMillis = Long.parseLong(frag.execute()) * 1000;
            final DateTime dt = new DateTime(timeInMillis, TimeZoneHelper.getDeviceTimeZone());
            DateTimeFormatter fmt = DateTimeFormat.forPattern(mDayMonthTimeFormatPattern);
            out.write(fmt.print(dt));
        }
    };

    public final transient Lambda shorttime = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            final String inputSeconds = frag.execute();
            final long timeMillis = Long.parseLong(inputSeconds) * 1000;
            final DateTime dt = new DateTime(timeMillis, TimeZoneHelper.getDeviceTimeZone());
            // Joda's locale-dependent short time style, applied in the device time zone.
            DateTimeFormatter fmt = DateTimeFormat.shortTime();
            out.write(fmt.print(dt));
        }
    };

    public final transient Lambda monthdayyear = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            try {
                // int-range epoch seconds; parse failures are logged and nothing is written.
                final Integer timestampInSeconds = Integer.valueOf(frag.execute());
                final long timestampMillis = timestampInSeconds * 1000L;
                final DateTime dt = new DateTime(timestampMillis, TimeZoneHelper.getDeviceTimeZone());
                DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM dd, yyyy");
                out.write(fmt.print(dt));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "monthdayyear failed: " + e.getMessage());
            }
        }
    };

    public final transient Lambda weekdaydaymonth = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            try {
                final Integer timestampInSeconds = Integer.valueOf(frag.execute());
                final long timestampMillis = timestampInSeconds * 1000L;
                final DateTime dt = new DateTime(timestampMillis, TimeZoneHelper.getDeviceTimeZone());
                // Fixed pattern, for example a weekday abbreviation, month abbreviation and
                // two-digit day; errors are logged and nothing is written.
                DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE, MMM dd");
                out.write(fmt.print(dt));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "weekdaydaymonth failed: " + e.getMessage());
            }
        }
    };

    public final transient Lambda eval = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            try {
                // Renders the section once, then renders that text again as a template against a
                // new RenderValues built from the current context. A non-map context fails the
                // cast and is logged.
                out.write(MustacheHelper.execute(frag.execute(), new RenderValues((Map<String, Object>) ctx)));
            } catch (Exception e) {
                PrireRoLog.e(TAG," :: #prirero.eval failed: unable to execute template from: " + frag, e);
            }
        }
    };

    public transient Lambda removelastcharacter = new Lambda() {
        @Override
        public void execute(final Fragment frag, Object context, Writer out) throws IOException {
            String fragmentString = frag.execute();
            // Null or empty text writes "", so there is no substring on an empty string; "a,b,"
            // writes "a,b".
            if (!Strings.isNullOrEmpty(fragmentString)) {
                fragmentString = fragmentString.substring(0, fragmentString.length() - 1);
            } else {
                fragmentString = "";
            }
            out.write(fragmentString);
        }
    };

    public transient Lambda tojson = new Lambda() {
        @Override
        public void execute(final Fragment frag, Object context, Writer out) throws IOException {
            ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
            String fragmentString = frag.execute();

            try {
                // The rendered text is a dotted path such as "a.b" walked through the context
                // maps. Each step that lands on a Map becomes the context for the next segment.
                String[] properties = fragmentString.split("\\.");
                Object value = null;

                for (String propertyName : properties) {
                    if (context instanceof Map) {
                        // FIXME What kind of Map?  Generics?
                        Map contextMap = (Map)context;

                        value = contextMap.get(propertyName);

                        if (value instanceof Map) {
                            context = value;
                        }
                    }
                }

                String jsonString = "";

                // A missing value writes nothing. Otherwise Jackson serializes it, so
                // {a:{b:[1,2]}} with path "a.b" writes [1,2].
                if(value != null) {
                    jsonString = objectMapper.writeValueAsString(value);
                }

                if (jsonString != null) {
                    out.write(jsonString);
                }

            } catch (Exception e) {
                PrireRoLog.e(TAG, "tojson failed fetching " + fragmentString + " with error: " + e.getMessage());
            }
        }
    };

    public final transient Lambda jsonboolean = new Lambda() {
        @Override
        public void execute(final Fragment frag, Object context, Writer out) throws IOException {
            try {
                String key = frag.execute();
                boolean val = false;

                try {
                    // "1" maps to true, "0" to false, and anything else goes through
                    // Boolean.valueOf, so only a case-insensitive "true" gives true and "yes"
                    // gives false.
                    if (key.equals("0")) {
                        val = false;
                    } else if (key.equals("1")) {
                        val = true;
                    } else {
                        val = Boolean.valueOf(key);
                    }
                } catch (Exception e) { } //sigh,  oh well

                out.write(String.valueOf(val));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "jsonboolean failed with " + frag);
            }
        }
    };

    public final transient Lambda jsonescape = new Lambda() {
        @Override
        public void execute(final Fragment frag, Object context, Writer out) throws IOException {
            try {
                String value = frag.execute();

                // JSONObject.quote wraps the string in quotes and escapes it; the substring drops
                // those outer quotes, so a"b is written as a\"b.
                String escaped = JSONObject.quote(value);

                escaped = escaped.substring(1, escaped.length() - 1);

                out.write(escaped);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "jsonescape failed with " + frag);
            }
        }
    };

    // Unescapes the simple JSON escape sequences and \\uXXXX characters
    public final transient Lambda jsonunescape = new Lambda() {
        @Override
        public void execute(final Fragment frag, Object context, Writer out) {
            try {
                String val = frag.execute();

                val = val.replace("\\\"", "\"");
                val = val.replace("\\\\", "\\");
                val = val.replace("\\/", "/");
                val = val.replace("\\b", "b");
                val = val.replace("\\f", "f");
                val = val.replace("\\n", "n");
                val = val.replace("\\r", "r");
                val = val.replace("\\t", "t");

                if ( val.contains( "\\u" )) {
                    val = transformUnicodeChar(val);
                }

                out.write(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final transient Lambda urlescape = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            StringBuilder encoded = new StringBuilder();
            try {
                final String inString = frag.execute();
                // Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c". On failure the builder
                // stays empty and "" is written.
                encoded.append(URLEncoder.encode(inString, "UTF-8"));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "urlescape failed: " + e.getMessage());
            }
            out.write(encoded.toString());
        }
    };

    public final transient Lambda urlunescape = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            StringBuilder unescaped = new StringBuilder();
            try {
                final String inString = frag.execute();
                // Decodes UTF-8 form encoding, so "+" becomes a space; a malformed percent
                // sequence is logged and "" is written.
                unescaped.append(URLDecoder.decode(inString, "UTF-8"));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "urlescape failed: " + e.getMessage());
            }
            out.write(unescaped.toString());
        }
    };

    public final transient Lambda trdata = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            // Takes the raw, unrendered section source so that "{{title}}" can be used as a lookup
            // key. The braces are stripped, leaving "title".
            String initialTemplate = frag.decompile();

            if (initialTemplate.contains("{") || initialTemplate.contains("}")) {
                initialTemplate = initialTemplate.replace("{", "").replace("}", "");
            }

            String trDataInner;
            try {
                trDataInner = trdataInner(initialTemplate, context);
            } catch (IllegalStateException ise) {
                // A missing translation key falls back to the normally rendered section.
                trDataInner = frag.execute();
            }

            out.write(trDataInner);
        }
    };

    public final transient Lambda trinline = new Lambda() {
        @Override
        public void execute(Fragment frag, Object context, Writer out) throws IOException {
            // Unlike trdata, the section is rendered first and its output becomes the key, and a
            // missing key writes "" instead of falling back.
            String initialTemplate = frag.execute();

            String trDataInner = "";
            try {
                trDataInner = trdataInner(initialTemplate, context);

            } catch (IllegalStateException ise) {
            }

            out.write(trDataInner);
        }
    };


    public final transient Lambda trstatic = new Lambda() {
        @Override
        public void execute(Fragment frag, Object ctx, Writer out) throws IOException {
            final String trKey = frag.execute();
            // Looks up the key through trHelper.findStatic rather than find.
            out.write(trHelper.findStatic(trKey));
        }
    };

    /**
     * A String context is returned as is, whatever the key. A Map context is searched for the key;
     * any other context yields "". Throws IllegalStateException when the key resolves to null,
     * which trdata and trinline catch.
     */
    private String trdataInner(String key, Object context) throws IllegalStateException {
        String trStr = "";

        if (context instanceof String) {
            trStr = (String) context;
        } else if (context instanceof Map) {
            // FIXME: What kind of Map?  Generics?
            Map ctxMap = (Map) context;

            if (key == null) {
                return "";
            }

            Object translationObject;
            // check for nested members
            if (key.contains(".")) {
                // A dotted key walks nested maps starting from a copy of the top map. If a segment
                // is missing, translationObject becomes null and the loop stops, so validation
                // throws.
                String[] nodesOfInterest = key.split("\\.");
                translationObject = new HashMap<>(ctxMap);

                for (String node : nodesOfInterest) {
                    if (translationObject == null) {
                        break;
                    }

                    translationObject = ((Map) translationObject).get(node);
                }
            } else {
                translationObject = ctxMap.get(key);
            }

            validateTranslationObject(translationObject);

            // A Map is treated as a per-locale translation and resolved by trHelper, with null
            // turned into "". A String is used directly, and any other type leaves "".
            if (translationObject instanceof Map) {
                trStr = Strings.nullToEmpty(trHelper.getStringByCurrentOrEventLocale((Map<String, Object>)translationObject));
            } else if (translationObject instanceof String) {
                trStr = (String) translationObject;
            }
        }


        return trStr;
    }

    private void validateTranslationObject(Object translationObject) {
        if (translationObject == null) {
            throw new IllegalStateException("Translation hash misses required key");
        }
    }

    /**
     * Called by both constructors after any caller values were copied in, so the puts below
     * override them. Reads the active event once, and each event-derived value stays null when no
     * event is active.
     */
    protected void initialize() {
        PrireRoEvent activeEvent = mApp.getActiveEvent();
        Configuration config = mApp.getApplicationContext().getResources().getConfiguration();
        boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;

        String cloudNodeUrl = PrireRoApi.getNodeDatabaseUrl(activeEvent);
        String httpCloudNodeUrl = "";

        if (cloudNodeUrl != null && cloudNodeUrl.substring(0, 5).equals("https"))
            httpCloudNodeUrl = "http" + cloudNodeUrl.substring(5);

        PrireRoDatabase eventDatabase = null;
        if (activeEvent != null)
            eventDatabase = activeEvent.getEventDatabase();

        String currentTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String deviceType = "iphone";
        // devicetype is "ipad" for tablets and "iphone" otherwise, while isandroid is always true
        // here.
        if (mApp.isTablet()) deviceType = "ipad";
        String deviceOrientation = isPortrait ? "portrait" : "landscape";

        String appeid = null;
        if (activeEvent != null)
            appeid = activeEvent.getEventId();
        String systemlang = DeviceHelper.getSystemIso639Language();
        String nodeurl = null, nodeapiurl = null, defaultDb = null, remoteMainUrl = null,
                remoteMainIncomingUrl = null, nodeApiEvUrl = null, nodeDbEvInq = null,
                nodeDbEvInqUrl = null, nodeDbEvUrl = null;

        if (activeEvent != null)
            nodeurl = activeEvent.getNodeUrl();

        if (activeEvent != null)
            nodeapiurl = activeEvent.getNodeApiUrl();

        if (eventDatabase != null)
            defaultDb = eventDatabase.getDatabaseName();

        if (activeEvent != null)
            nodeDbEvUrl = PrireRoApi.getNodeDatabaseUrl(activeEvent);

        if (activeEvent != null)
            remoteMainUrl = activeEvent.getNodeUrl() + "/dbnode-ev-" + activeEvent.getEventId();

        if (activeEvent != null)
            remoteMainIncomingUrl = activeEvent.getNodeUrl() + "/dbnode-evinq-" + activeEvent.getEventId();

        if (activeEvent != null)
            nodeApiEvUrl = PrireRoApi.getNodeApiEventUrl(activeEvent);

        if (activeEvent != null)
            nodeDbEvInq = PrireRoApi.getDeviceDatabaseNameUpstream(activeEvent);

        if (activeEvent != null)
            nodeDbEvInqUrl = PrireRoApi.getIncomingDatabaseName(activeEvent);


        // A null or empty system language defaults to "en".
        if (systemlang == null || systemlang.equals(""))
            systemlang = "en";

        // True only while an active event has not finished its initial load.
        boolean firstInstantActivation = activeEvent != null && !activeEvent.isInitialLoadCompleted();

        // Globals are copied first so that keys set below, such as default_db and
        // cloudinstanceurl, replace the global values.
        putAll(RenderValues.globalMappings);

        put("online", NetworkHelper.isConnectedToNetwork());
        put("instant_activation", firstInstantActivation);
        put("appeid", appeid);
        put("app_build_date", mApp.getAppBuildDate());
        put("app_branch", mApp.getAppBranch());
        put("app_manifest", mApp.getAppManifest());
        put("app_theme", mApp.getAppBranding());
        put("app_version", AppHelper.INSTANCE.getAppVersion());
        put("default_db", defaultDb);
        put("cloudinstanceurl", nodeurl); //For backwards compatibility
        put("cloudnodeurl", cloudNodeUrl);
        put("http_cloudnodeurl", httpCloudNodeUrl);
        put("currenttimestamp", currentTimeStamp);
        put("daymonthtime", daymonthtime);
        put("daystartts", daystartts);
        put("datefmt", datefmt);
        put("device_id", mApp.getDeviceUdid());
        put("deviceorientation", deviceOrientation);
        put("devicetype", deviceType);
        put("donotrender", donotrender);
        put("eid", appeid);
        put("empty", empty);
        put("equals_to", equalsto);
        put("eval", eval);
        // FIXME: Why is the defaultDb added when it is also in the global mappings?
        put("event_db", globalMappings.get("default_db"));
        put("greater_than", greaterthan);
        put("greater_than_or_equal_to", greaterthanorequalto);
        put("isandroid", true);
        put("isios", false);
        put("isipad", false);
        put("isiphone", false);
        put("isipod", false);
        put("isphone", !mApp.isTablet());
        put("ispod", true);
        put("issod", false);
        put("istablet", mApp.isTablet());
        put("jsonboolean", jsonboolean);
        put("jsonescape", jsonescape);
        put("jsonunescape", jsonunescape);
        put("less_than", lessthan);
        put("less_than_or_equal_to", lessthanorequalto);
        put("monthdayyear", monthdayyear);
        put("nodeapievurl", nodeApiEvUrl);
        put("nodeapiurl", nodeapiurl);
        put("nodedbev", nodeDbEvUrl);
        put("nodedbevinq", nodeDbEvInq);
        put("nodedbevinqurl", nodeDbEvInqUrl);
        put("nodedbevurl", nodeDbEvUrl);
        put("nodehandlerurl", nodeurl);
        put("nodeurl", nodeurl);
        put("notempty", notempty);
        put("remote_db_url", nodeDbEvUrl);
        put("remote_incoming_db_url", nodeDbEvInqUrl);
        put("remote_main_db_url", remoteMainUrl);
        put("remote_main_incoming_db_url", remoteMainIncomingUrl);
        put("remote_node_host", nodeurl);
        put("removelastcharacter", removelastcharacter);
        put("shorttime", shorttime);
        put("screen_size", mApp.getScreenSizeInPt());
        put("screen_aspect_type", mApp.getScreenDimensions());
        put("systemlang", systemlang);
        put("todevicets", todevicets);
        put("toeventts", toeventts);
        put("tojson", tojson);
        put("tr", tr);
        put("trdata", trdata);
        put("trinline", trinline);
        put("trstatic", trstatic);
        put("urlunescape", urlunescape);
        put("urlescape", urlescape);
        put("weekdaydaymonth", weekdaydaymonth);
        // Exposing the map under "prirero" lets templates reach the helper lambdas as
        // prirero.equals_to, prirero.tr and so on. It makes the map contain itself, so anything that
        // walks the values recursively has to stop at this entry.
        put("prirero", this);
    }

    /**
     * Each lookup first rewrites the three timestamp keys and the orientation key, so templates
     * see the current time and rotation. Because this is a put on an existing LinkedHashMap key,
     * the insertion order does not change.
     */
    @Override
    public Object get(Object key) {
        // TODO Move these to a background task that
        // continuously updates some values.
        put(CURRENT_TIME_STAMP_COMMON_KEY, String.valueOf(System.currentTimeMillis() / 1000));
        put(TS_COMMON_KEY, String.valueOf(System.currentTimeMillis() / 1000));
        put(UNIX_TIME_COMMON_KEY, String.valueOf(System.currentTimeMillis() / 1000));
        boolean isPortrait = mApp.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        String deviceOrientation = isPortrait ? "portrait" : "landscape";
        put(DEVICE_ORIENTATION_COMMON_KEY, deviceOrientation);
        // After the refresh, the lookup itself is plain LinkedHashMap behaviour, and unknown keys
        // return null.
        return super.get(key);
    }
}
