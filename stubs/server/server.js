/*
 * A stand-in for the app's backend, which can't be had: the directory service (DS), the app
 * service, the event node's API and the node's CouchDB (the event databases the app replicates),
 * all in one small server on loopback. Every answer is computed from the seed event in ./seed
 * (see seed/README.md); the CouchDB part is served by express-pouchdb over in-memory PouchDB.
 *
 *   node server.js            # env: PORT (5985), HOST (127.0.0.1), NODE_HOST (127.1)
 *
 * DS base (the app's DirectoryService.setCustomDsUrl value): http://<NODE_HOST>:<PORT>/ds/api/v1/
 * Node URL handed out by the DS:                         http://<NODE_HOST>:<PORT>
 *
 * NODE_HOST defaults to "127.1", the short form of 127.0.0.1: the JVM and the C resolver connect
 * it to 127.0.0.1, while the app's NetworkHelper.isLocalIpAddress (which takes "localhost", any
 * dotted-quad loopback and the device's own addresses as the on-device database) does not see it
 * as an IP literal, so the app treats the node as remote.
 */
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const express = require('express');
const expressPouchDB = require('express-pouchdb');
const PouchDB = require('pouchdb-core')
    .plugin(require('pouchdb-adapter-memory'))
    .plugin(require('pouchdb-mapreduce'))
    .plugin(require('pouchdb-replication'));

const PORT = parseInt(process.env.PORT || '5985', 10);
const HOST = process.env.HOST || '127.0.0.1';
const NODE_HOST = process.env.NODE_HOST || '127.1';
const SEED_DIR = process.env.SEED_DIR || path.join(__dirname, 'seed');
// Keys handed to activated devices are derived from this, so they stay the same across restarts.
const SECRET = process.env.STAND_IN_SECRET || 'backend-stand-in';

const NODE_URL = `http://${NODE_HOST}:${PORT}`;
const PACKAGE_VERSION = require('./package.json').version;
const DS_PREFIX = '/ds/api/v1';
const NODE_API_PREFIX = '/api/v1';

// ---------------------------------------------------------------------------------------------
// Seed data
// ---------------------------------------------------------------------------------------------

/** Drops the "_comment" keys the seed files carry for people, at any depth. */
function withoutComments(value) {
    if (Array.isArray(value)) {
        return value.map(withoutComments);
    }
    if (value && typeof value === 'object') {
        const result = {};
        for (const [key, inner] of Object.entries(value)) {
            if (key !== '_comment') {
                result[key] = withoutComments(inner);
            }
        }
        return result;
    }
    return value;
}

function readJson(file) {
    return withoutComments(JSON.parse(fs.readFileSync(file, 'utf8')));
}

const seedEvent = readJson(path.join(SEED_DIR, 'event.json'));
const seedPersons = readJson(path.join(SEED_DIR, 'persons.json'));
const seedDocs = fs.readdirSync(path.join(SEED_DIR, 'docs'))
    .filter((name) => name.endsWith('.json'))
    .sort()
    .map((name) => readJson(path.join(SEED_DIR, 'docs', name)));

const activationPages = readJson(path.join(SEED_DIR, 'activation_pages.json'));

const events = [seedEvent];

function findEvent(eid) {
    return events.find((event) => event.eid === eid) || null;
}

function personsOf(event) {
    return seedPersons;
}

function findPersonByCode(event, code) {
    if (typeof code !== 'string') {
        return null;
    }
    const wanted = code.trim().toUpperCase();
    return personsOf(event).find((person) => person.actcode.toUpperCase() === wanted) || null;
}

function findPersonById(event, pid) {
    return personsOf(event).find((person) => person.pid === pid) || null;
}

function eventDatabaseName(event) {
    return `dbnode-ev-${event.eid}`;
}

function incomingDatabaseName(event) {
    return `dbnode-evinq-${event.eid}`;
}

function toEpochSeconds(isoDate) {
    return isoDate ? Math.floor(Date.parse(isoDate) / 1000) : null;
}

/** The event's time status (the app's PrireRoEvent.EventTimeStatus strings). */
function eventStatus(event, now = Date.now()) {
    if (event.test_event) {
        return 'TESTING';
    }
    if (event.start_date && now < Date.parse(event.start_date)) {
        return 'UPCOMING';
    }
    if (event.end_date && now > Date.parse(event.end_date)) {
        return 'PAST';
    }
    return 'CURRENT';
}

/** The event manifest as the app's PrireRoEvent.EventManifest reads it. */
function eventManifest(event) {
    return Object.assign({ db_uuid: event.node_db_uuid }, event.manifest);
}

function digest(purpose, ...parts) {
    return crypto.createHmac('sha256', SECRET).update([purpose].concat(parts).join('/')).digest('hex');
}

// ---------------------------------------------------------------------------------------------
// Activations (kept in memory; the keys are derived, so a device's key is the same after a restart)
// ---------------------------------------------------------------------------------------------

/** auth key -> { eid, pid, activationUuid, revoked, activatedAt } */
const activations = new Map();
/** invitation token -> { email, branding, issuedAt } */
const invitationTokens = new Map();
const INVITATION_TOKEN_TTL_MS = 60 * 60 * 1000;

function activationFor(authKey) {
    return authKey ? activations.get(authKey) || null : null;
}

// ---------------------------------------------------------------------------------------------
// The node's databases (in-memory PouchDB behind express-pouchdb)
// ---------------------------------------------------------------------------------------------

const MemoryPouchDB = PouchDB.defaults({ adapter: 'memory' });

/**
 * The design document the app's pull filters name: view "repl/owner" keys every document by its
 * fp_owner ("global" or a pid). CouchDB's _view filter passes a document when the view emits for
 * it; the app also sends the key it wants, so each view also gets a filter "view_<name>" that
 * passes a document only when the view emits that key (see rewriteChangesFilters).
 */
function replicationDesignDoc() {
    const views = {
        owner: {
            map: 'function (doc) { if (doc.fp_owner) { emit(doc.fp_owner, null); } }'
        }
    };
    const filters = {
        channels: 'function (doc, req) {'
            + ' var channels = String(req.query.channels || "").split(",");'
            + ' return !!doc.fp_owner && channels.indexOf(doc.fp_owner) !== -1; }'
    };
    for (const [name, view] of Object.entries(views)) {
        filters[`view_${name}`] = 'function (doc, req) {'
            + ' var wanted = req.query.key;'
            + ' try { wanted = JSON.stringify(JSON.parse(wanted)); } catch (e) { wanted = JSON.stringify(wanted); }'
            + ' var hit = false;'
            + ' var emit = function (key) { if (JSON.stringify(key) === wanted) { hit = true; } };'
            + ` (${view.map})(doc);`
            + ' return hit; }';
    }
    return { _id: '_design/repl', language: 'javascript', views, filters };
}

/** The event's icon file from the seed, or null. */
function eventIcon(event) {
    if (!event.icon || !event.icon.file) {
        return null;
    }
    return {
        name: event.icon.file,
        contentType: event.icon.content_type || 'application/octet-stream',
        data: fs.readFileSync(path.join(SEED_DIR, event.icon.file))
    };
}

/**
 * The event document (_id = event id), as the app's EventDocument and PrireRoEvent read its
 * "description": title, subtitle, start_time/end_time in epoch seconds, timezone, and "img", the
 * name of the event image attachment.
 */
function eventDocument(event) {
    const icon = eventIcon(event);
    const description = {
        event_key: event.eid,
        title: event.title,
        subtitle: event.subtitle,
        venue: event.venue,
        start_time: toEpochSeconds(event.start_date),
        end_time: toEpochSeconds(event.end_date),
        timezone: event.timezone
    };
    if (icon) {
        description.img = icon.name;
    }
    const doc = {
        _id: event.eid,
        fp_type: 'event',
        fp_owner: 'global',
        description,
        languages: event.languages,
        timezone: event.timezone,
        test_event: !!event.test_event,
        category_id: event.category ? event.category.id : null,
        parent_event: event.parent_event || null
    };
    if (icon) {
        doc._attachments = {
            [icon.name]: { content_type: icon.contentType, data: icon.data.toString('base64') }
        };
    }
    return doc;
}

function personDocument(person) {
    return {
        _id: person.pid,
        fp_type: 'person',
        fp_owner: person.pid,
        fp_status: 'active',
        fname: person.fname,
        lname: person.lname,
        email: person.email,
        do_not_track: false
    };
}

async function seedDatabases() {
    for (const event of events) {
        const db = new MemoryPouchDB(eventDatabaseName(event));
        const docs = seedDocs.map((doc) => {
            const copy = Object.assign({}, doc);
            if (copy._id === 'config' && !copy.manifest) {
                // The config document carries the same manifest the node hands out.
                copy.manifest = eventManifest(event);
            }
            return copy;
        });
        docs.push(eventDocument(event));
        for (const person of personsOf(event)) {
            docs.push(personDocument(person));
        }
        docs.push(replicationDesignDoc());
        const results = await db.bulkDocs(docs);
        const failed = results.filter((result) => result.error);
        if (failed.length) {
            throw new Error(`Seeding ${eventDatabaseName(event)} failed: ${JSON.stringify(failed)}`);
        }
        // The incoming database the app pushes into starts empty.
        await new MemoryPouchDB(incomingDatabaseName(event)).info();
    }
}

// ---------------------------------------------------------------------------------------------
// HTTP helpers
// ---------------------------------------------------------------------------------------------

function sendError(res, status, errorCode, text) {
    const body = { error: text };
    if (errorCode != null) {
        body.error_code = errorCode;
    }
    res.status(status).json(body);
}

/** Incompatible when the app sends no manifest or one for a platform the event doesn't serve. */
function manifestProblem(event, appManifest) {
    if (!appManifest || typeof appManifest !== 'object') {
        return 'app_manifest is missing';
    }
    const platforms = event.supported_platforms || [];
    if (platforms.length && platforms.indexOf(appManifest.platform) === -1) {
        return `platform ${appManifest.platform} is not supported by this event`;
    }
    return null;
}

function nodeInfo(event, revokeAppAccess) {
    return {
        eid: event.eid,
        nodes: [{ instanceurl: NODE_URL }],
        status: eventStatus(event),
        revoke_app_access: !!revokeAppAccess
    };
}

const jsonBody = express.json({ limit: '5mb', type: () => true });

function log(...parts) {
    if (!process.env.QUIET) {
        console.log(new Date().toISOString(), ...parts);
    }
}

// ---------------------------------------------------------------------------------------------
// Directory service (DirectoryService / PrireRoDS) and app service (AppService)
// ---------------------------------------------------------------------------------------------

const ds = express.Router();

// FindNodeTask: the node of the event whose activation codes start with the short code.
ds.get('/eid/shortcode/:code', (req, res) => {
    const shortCode = String(req.params.code || '').toUpperCase();
    if (shortCode.length < 3) {
        return sendError(res, 400, 2000, 'short code too short');
    }
    const event = events.find((candidate) => personsOf(candidate)
        .some((person) => person.actcode.toUpperCase().startsWith(shortCode)));
    if (!event) {
        return sendError(res, 404, 2001, 'no event for this activation code');
    }
    if (event.activation_closed) {
        return sendError(res, 403, 2003, 'activation is closed for this event');
    }
    res.json(nodeInfo(event, false));
});

// DirectoryServiceTask: the nearest node of an installed event, and whether its access was revoked.
ds.get('/eid/:eid', (req, res) => {
    const event = findEvent(req.params.eid);
    if (!event) {
        return sendError(res, 404, 2001, 'unknown event');
    }
    const activation = activationFor(req.get('X-Auth-Key'));
    let revoked = false;
    if (activation && activation.eid === event.eid) {
        const person = findPersonById(event, activation.pid);
        revoked = activation.revoked || !person || !!person.app_access_revoked;
    }
    res.json(nodeInfo(event, revoked));
});

function invitationsForEmail(email, options) {
    const wanted = String(email || '').trim().toLowerCase();
    const result = [];
    for (const event of events) {
        if (event.test_event && !options.withTesting) {
            continue;
        }
        if (options.branding && event.brandings && event.brandings.length
            && event.brandings.indexOf(options.branding) === -1) {
            continue;
        }
        if (options.parentEvent && event.parent_event !== options.parentEvent) {
            continue;
        }
        for (const person of personsOf(event)) {
            if (person.email.toLowerCase() !== wanted) {
                continue;
            }
            result.push({
                actcode: person.actcode,
                pid: person.pid,
                eid: event.eid,
                name: `${person.fname} ${person.lname}`,
                start_date: toEpochSeconds(event.start_date),
                end_date: toEpochSeconds(event.end_date),
                node_url: NODE_URL,
                category_id: event.category ? event.category.id : null,
                title: event.title,
                subtitle: event.subtitle,
                venue: event.venue,
                stage: event.stage || '',
                timezone: event.timezone,
                invitations: []
            });
        }
    }
    return result;
}

function knownEmail(email) {
    const wanted = String(email || '').trim().toLowerCase();
    return events.some((event) => personsOf(event).some((person) => person.email.toLowerCase() === wanted));
}

// ActivateByEmailTask: asks for invitations by email; the DS answers with a token that
// EmailInvitationsLoader then trades for the invitations (a real DS mails the link instead).
ds.post('/request-invitations', jsonBody, (req, res) => {
    const email = req.body && req.body.email;
    if (!email || String(email).indexOf('@') === -1) {
        return sendError(res, 400, null, 'email is missing or malformed');
    }
    if (!knownEmail(email)) {
        return sendError(res, 404, 2002, 'no invitation for this email');
    }
    const token = crypto.randomBytes(16).toString('hex');
    invitationTokens.set(token, {
        email: String(email).trim().toLowerCase(),
        branding: req.body.branding || null,
        issuedAt: Date.now()
    });
    res.json({ status: 'ok', token });
});

// LoadEmailInvitationsTask (EmailInvitationsLoader): the invitations of the token's email.
ds.post('/invitations', jsonBody, (req, res) => {
    const token = req.body && req.body.invitationToken;
    const grant = token ? invitationTokens.get(token) : null;
    if (!grant || Date.now() - grant.issuedAt > INVITATION_TOKEN_TTL_MS) {
        return sendError(res, 401, 1702, 'invitation token unknown or expired');
    }
    const invitations = invitationsForEmail(grant.email, {
        withTesting: req.query.with_testing === 'true',
        branding: req.query.branding || null,
        parentEvent: req.query.parent_event || null
    });
    const categories = [];
    for (const event of events) {
        if (event.category && invitations.some((invitation) => invitation.eid === event.eid)
            && !categories.some((category) => category.id === event.category.id)) {
            categories.push(event.category);
        }
    }
    res.json({
        invitations,
        url: '',
        account: grant.email,
        sso_token: null,
        categories,
        landing_event: invitations.length === 1 ? invitations[0].eid : null
    });
});

// ActivationHelper (AppService.getActivationPages): the activation pages of the app's branding,
// else the default ones; the app service follows the DS override, so it is served here too.
ds.get('/appservice/branding/:branding/activation-pages', (req, res) => {
    const pages = activationPages[req.params.branding] || activationPages.default;
    if (!pages) {
        return sendError(res, 404, null, 'no activation pages for this branding');
    }
    res.json(pages);
});

// =============================================================================================
// Login flows (email PIN); added for the activation tests. Kept apart from the sections above.
// =============================================================================================

// The PIN a real DS would mail for a temporary token from request-invitations: six digits
// computed from the token, so it is fixed for the token and unknown without it.
const PIN_TTL_MS = 15 * 60 * 1000;
const PIN_ATTEMPTS = 3;
const pinFailures = new Map();

function pinOf(token) {
    const digest = crypto.createHmac('sha256', SECRET).update(`pin:${token}`).digest();
    return String(digest.readUInt32BE(0) % 1000000).padStart(6, '0');
}

function personsWithEmail(email) {
    const wanted = String(email || '').trim().toLowerCase();
    const found = [];
    for (const event of events) {
        found.push(...personsOf(event).filter((person) => person.email.toLowerCase() === wanted));
    }
    return found;
}

// The stand-in's outbox: what the DS last mailed to an email (its PIN), as a mail client would see.
ds.get('/_outbox/:email', (req, res) => {
    const wanted = String(req.params.email).trim().toLowerCase();
    let latest = null;
    for (const [token, grant] of invitationTokens) {
        if (grant.email === wanted && !grant.validated && (!latest || grant.issuedAt >= latest.issuedAt)) {
            latest = { token, issuedAt: grant.issuedAt };
        }
    }
    if (!latest) {
        return sendError(res, 404, null, 'nothing was mailed to this email');
    }
    res.json({ email: wanted, pin: pinOf(latest.token) });
});

// ActivationEmailSuccessPresenter.requestInvitationToken: trades the mailed PIN and the temporary
// token for an invitation token (the app builds the URL with a double slash). Error codes as the
// presenter shows them: 1159 expired (the PIN's time is up, or every person of the email is past
// valid_until), 1161 wrong PIN, 1163 too many wrong PINs.
ds.post(/^\/+tokens\/invitations\/validate$/, jsonBody, (req, res) => {
    const token = req.body && req.body.token;
    const code = String((req.body && req.body.code) || '');
    const grant = token ? invitationTokens.get(token) : null;
    if (!grant || grant.validated) {
        return sendError(res, 401, 1702, 'temporary token unknown');
    }
    const persons = personsWithEmail(grant.email);
    const now = Date.now();
    if (now - grant.issuedAt > PIN_TTL_MS
        || (persons.length && persons.every((p) => p.valid_until && Date.parse(p.valid_until) < now))) {
        return sendError(res, 403, 1159, 'PIN expired');
    }
    const failures = pinFailures.get(token) || 0;
    if (failures >= PIN_ATTEMPTS) {
        return sendError(res, 403, 1163, 'too many wrong PINs');
    }
    if (code !== pinOf(token)) {
        pinFailures.set(token, failures + 1);
        return sendError(res, 403, failures + 1 >= PIN_ATTEMPTS ? 1163 : 1161, 'wrong PIN');
    }
    grant.validated = true;
    const invitationToken = crypto.randomBytes(16).toString('hex');
    invitationTokens.set(invitationToken, { email: grant.email, branding: grant.branding, issuedAt: now, validated: true });
    res.json({ token: invitationToken });
});

// =============================================================================================
// End of the login flows section
// =============================================================================================

// ---------------------------------------------------------------------------------------------
// App-lock reset (MailRequestManager): the app posts {token, branding, scheme}, the token being
// its reset mail encrypted with the directory's public key. The stand-in holds no private key, so
// it records the request per branding and answers 200 as a sent mail; the app reads only the code.
// ---------------------------------------------------------------------------------------------

const appLockResets = [];

ds.post('/app-lock/:branding/reset', jsonBody, (req, res) => {
    const body = req.body || {};
    if (typeof body.token !== 'string' || !body.token.trim()) {
        return sendError(res, 400, null, 'token is missing');
    }
    if (body.branding && body.branding !== req.params.branding) {
        return sendError(res, 400, null, 'branding of the body and the path differ');
    }
    appLockResets.push({ branding: req.params.branding, scheme: body.scheme || null, token: body.token,
        at: new Date().toISOString() });
    const sent = appLockResets.filter((reset) => reset.branding === req.params.branding).length;
    res.status(200).json({ ok: true, branding: req.params.branding, resets: sent });
});

ds.use((req, res) => sendError(res, 404, null, `no such directory service call: ${req.method} ${req.path}`));

// ---------------------------------------------------------------------------------------------
// The event's node API (PrireRoApi / PrireRoNode)
// ---------------------------------------------------------------------------------------------

const node = express.Router({ mergeParams: true });

function eventOr404(req, res) {
    const event = findEvent(req.params.eid);
    if (!event) {
        sendError(res, 404, null, 'unknown event');
    }
    return event;
}

/**
 * The activation of the request's X-Auth-Key for this event, or null after answering 401.
 */
function activationOr401(req, res, event) {
    const activation = activationFor(req.get('X-Auth-Key'));
    if (!activation || activation.eid !== event.eid || activation.revoked) {
        sendError(res, 401, null, 'unknown or revoked auth key');
        return null;
    }
    return activation;
}

// ActivateByCodeTask (PrireRoNode.activate): the person with this activation code.
node.post('/eid/:eid/activation', jsonBody, (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const body = req.body || {};
    if (!body.code) {
        return sendError(res, 400, 2101, 'activation code is missing');
    }
    const person = findPersonByCode(event, body.code);
    if (!person) {
        return sendError(res, 401, 2100, 'invalid activation code');
    }
    const problem = manifestProblem(event, body.app_manifest);
    if (problem) {
        return sendError(res, 412, 2103, problem);
    }
    if (person.valid_until && Date.now() > Date.parse(person.valid_until)) {
        return sendError(res, 403, 2111, 'activation code expired');
    }
    if (body.pax_field && Object.prototype.hasOwnProperty.call(person, body.pax_field)
        && String(person[body.pax_field]).toLowerCase() !== String(body.pax_value || '').toLowerCase()) {
        return sendError(res, 403, 2105, 'activation data does not match');
    }
    const blockers = event.activation_blockers || [];
    if (blockers.length && body.agreed_blockers !== true) {
        return res.json({ blockers });
    }

    const activationUuid = crypto.randomBytes(16).toString('hex');
    const authKey = digest('auth', event.eid, person.pid, activationUuid);
    activations.set(authKey, {
        eid: event.eid,
        pid: person.pid,
        activationUuid,
        revoked: false,
        activatedAt: new Date().toISOString()
    });
    log(`activation of ${person.pid} in ${event.eid}`);

    const kickbacks = (event.kickbacks || []).slice();
    if (kickbacks.indexOf(person.pid) === -1) {
        kickbacks.push(person.pid);
    }
    const replsettings = seedDocs.find((doc) => doc._id === 'replsettings') || {};
    res.json({
        eid: event.eid,
        pid: person.pid,
        activation_uuid: activationUuid,
        auth_key: authKey,
        private_key: digest('private', event.eid, person.pid),
        manifest: eventManifest(event),
        kickbacks,
        before_starts: event.before_starts || [],
        start_with: event.start_with || null,
        replsettings: {
            batch_size: replsettings.batch_size,
            bulk_get: replsettings.bulk_get,
            ignore_removed: replsettings.ignore_removed,
            rcouch_sync_enabled: replsettings.rcouch_sync_enabled,
            repeat_interval: replsettings.repeat_interval,
            skip_delete_times: replsettings.skip_delete_times,
            type: replsettings.type
        },
        'mixpanel-pid': digest('analytics', event.eid, person.pid).slice(0, 24)
    });
});

// DirectoryServiceTask.getNodeManifest: the event manifest, if the app's manifest fits.
node.post('/eid/:eid/manifest', jsonBody, (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const problem = manifestProblem(event, (req.body || {}).app_manifest);
    if (problem) {
        return sendError(res, 412, 2103, problem);
    }
    res.json({ eid: event.eid, manifest: eventManifest(event) });
});

// ActivateByCodeTask.validateEventAccess: the node's access-check app script.
node.post('/eid/:eid/appscripts/event-access-validation/event-access-restrictions', jsonBody, (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const params = (req.body && req.body.params) || {};
    const person = params.eid === event.eid ? findPersonById(event, params.pid) : null;
    if (!person) {
        return res.json({ status: 'error', response: 'unknown person' });
    }
    if (person.access_restriction) {
        return res.json({
            status: 'error',
            response: {
                message: { title: person.access_restriction.title, body: person.access_restriction.body }
            }
        });
    }
    res.json({ status: 'ok', response: { access: 'granted', pid: person.pid } });
});

// DeviceStatus.requestDeviceStatus: the device's status, kept as a document in the incoming
// database, one per person and device.
node.post('/eid/:eid/log/app/status', jsonBody, async (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const activation = activationOr401(req, res, event);
    if (!activation) {
        return;
    }
    const body = req.body || {};
    const id = `device_status_${activation.pid}_${body.device_id || 'unknown'}`;
    const db = new MemoryPouchDB(incomingDatabaseName(event));
    try {
        let rev;
        try {
            rev = (await db.get(id))._rev;
        } catch (notFound) {
            rev = undefined;
        }
        const doc = {
            _id: id,
            fp_type: 'device_status',
            fp_owner: activation.pid,
            pid: activation.pid,
            activation_uuid: activation.activationUuid,
            platform: body.platform,
            device: body.device,
            device_id: body.device_id,
            app_version: body.app_version,
            os_version: body.os_version,
            system_locale: body.system_locale,
            updated_at: new Date().toISOString()
        };
        if (rev) {
            doc._rev = rev;
        }
        const result = await db.put(doc);
        res.status(201).json({ ok: true, id: result.id, rev: result.rev });
    } catch (error) {
        sendError(res, 500, null, String(error && error.message || error));
    }
});

/** push token id -> { eid, pid, token, deviceId, registeredAt } */
const pushTokens = new Map();

// PushTokenManager.requestPushTokenCreation: registers the device's push token for the person.
node.post('/eid/:eid/push/register', jsonBody, (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const activation = activationOr401(req, res, event);
    if (!activation) {
        return;
    }
    const body = req.body || {};
    if (!body.token) {
        return sendError(res, 400, null, 'token is missing');
    }
    const pushTokenId = digest('push', event.eid, activation.pid, body.device_id || '', body.token).slice(0, 24);
    pushTokens.set(pushTokenId, {
        eid: event.eid,
        pid: activation.pid,
        token: body.token,
        deviceId: body.device_id || null,
        registeredAt: new Date().toISOString()
    });
    res.status(201).json({ pushTokenId });
});

// PushTokenManager.requestPushTokenDeletion: drops a registered push token.
node.delete('/eid/:eid/push/:pushTokenId', (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const registration = pushTokens.get(req.params.pushTokenId);
    if (!registration || registration.eid !== event.eid) {
        return sendError(res, 404, null, 'unknown push token');
    }
    pushTokens.delete(req.params.pushTokenId);
    res.json({ ok: true });
});

// =============================================================================================
// Feed, push and notifications area: legacy push notifications. Kept apart from the sections above.
// =============================================================================================

// LegacyNotificationStrategy.NotificationFetcher: a push notification the node sent, by its id;
// the seed documents of fp_type "push_notification" for everyone or for the requesting person.
// The answer holds the notification's own fields (title, text, subtitle, urls...).
node.get('/eid/:eid/push_notifications/:pnid', (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const activation = activationOr401(req, res, event);
    if (!activation) {
        return;
    }
    const doc = seedDocs.find((candidate) => candidate._id === req.params.pnid
        && candidate.fp_type === 'push_notification'
        && (candidate.fp_owner === 'global' || candidate.fp_owner === activation.pid));
    if (!doc) {
        return sendError(res, 404, null, 'unknown push notification');
    }
    const notification = {};
    for (const [key, value] of Object.entries(doc)) {
        if (!key.startsWith('_') && !key.startsWith('fp_')) {
            notification[key] = value;
        }
    }
    res.json(notification);
});

// =============================================================================================
// End of the feed, push and notifications section
// =============================================================================================

// DiagnosticFragmentView (PrireRoApi.getNodeVersionUrl): the node's version, read from "status".
node.get('/nodeidentity', (req, res) => {
    res.json({ status: `backend-stand-in ${PACKAGE_VERSION}`, node_url: NODE_URL });
});

// EventAdapter (PrireRoNode.paxName): the person's name, as PrireRoEvent.PaxName reads it.
node.get('/eid/:eid/pid/:pid/participant-name', (req, res) => {
    const event = eventOr404(req, res);
    if (!event) {
        return;
    }
    const person = findPersonById(event, req.params.pid);
    if (!person) {
        return sendError(res, 404, null, 'unknown person');
    }
    res.json({ fname: person.fname, lname: person.lname });
});

node.use((req, res) => sendError(res, 404, null, `no such node call: ${req.method} ${req.path}`));

// EventAdapter / EventListFragment (PrireRoNode.eventIconUrl): the image attached to the event
// document.
function eventIconHandler(req, res) {
    const event = findEvent(req.params[0]);
    const icon = event ? eventIcon(event) : null;
    if (!icon) {
        return sendError(res, 404, null, 'no icon for this event');
    }
    res.type(icon.contentType).send(icon.data);
}

// RemoveEventTask.revokeActivation: POST <node>/<eid>/revoke-activation with the X-Auth-Key.
function revokeActivation(req, res) {
    const event = findEvent(req.params.eid);
    if (!event) {
        return sendError(res, 404, null, 'unknown event');
    }
    const authKey = req.get('X-Auth-Key');
    if (!authKey) {
        return sendError(res, 401, null, 'X-Auth-Key is missing');
    }
    const activation = activationFor(authKey);
    if (!activation || activation.eid !== event.eid) {
        return sendError(res, 404, null, 'no activation for this key');
    }
    activation.revoked = true;
    activation.revokedAt = new Date().toISOString();
    log(`revoked activation of ${activation.pid} in ${event.eid}`);
    res.json({ ok: true, eid: event.eid, pid: activation.pid });
}

// ---------------------------------------------------------------------------------------------
// CouchDB changes filters the app names
// ---------------------------------------------------------------------------------------------

/**
 * The app's pull replications ask for `filter=_view&view=repl/owner&key="<owner>"` (global and
 * personal streams) or `filter=_channels&channels=global,<pid>` (rcouch sync). PouchDB's _view
 * filter ignores the key, so these are pointed at the design document's filters that honour it.
 */
function rewriteChangesFilters(req, res, next) {
    const query = req.query;
    // Couchbase Lite posts _changes with the filter's parameters (view, key, channels, since...)
    // in a JSON body; they count as if they were in the query string.
    if (req.body && typeof req.body === 'object' && !Array.isArray(req.body)) {
        for (const [name, value] of Object.entries(req.body)) {
            if (name !== 'doc_ids' && query[name] === undefined) {
                query[name] = value;
            }
        }
    }
    if (query.filter === '_view' && typeof query.view === 'string' && query.key !== undefined) {
        const [ddoc, view] = query.view.split('/');
        query.filter = `${ddoc}/view_${view}`;
        delete query.view;
    } else if (query.filter === '_channels') {
        query.filter = 'repl/channels';
    }
    if (typeof query.doc_ids === 'string') {
        try {
            query.doc_ids = JSON.parse(query.doc_ids);
        } catch (malformed) {
            return sendError(res, 400, null, 'doc_ids is not a JSON array');
        }
    }
    next();
}

// ---------------------------------------------------------------------------------------------
// Wiring
// ---------------------------------------------------------------------------------------------

function buildApp(pouchApp) {
    const app = express();
    app.disable('x-powered-by');

    app.use((req, res, next) => {
        log(req.method, req.originalUrl);
        next();
    });

    app.use(DS_PREFIX, ds);
    // EventAdapter / EventListFragment (PrireRoNode.eventIconUrl) build this URL with a double slash.
    app.get(/^\/api\/v1\/+eid\/([^/]+)\/event-icon$/, eventIconHandler);
    app.use(NODE_API_PREFIX, node);
    app.post('/:eid/revoke-activation', revokeActivation);
    app.post('/_db/:eid/revoke-activation', revokeActivation);

    // Nodes with rcouch sync serve their databases under "/_db" (PrireRoApi.getNodeDatabaseUrl).
    app.use((req, res, next) => {
        if (req.url === '/_db' || req.url.startsWith('/_db/') || req.url.startsWith('/_db?')) {
            const rest = req.url.slice('/_db'.length);
            req.url = rest.startsWith('/') ? rest : `/${rest}`;
        }
        next();
    });
    app.get('/:db/_changes', rewriteChangesFilters);
    app.post('/:db/_changes', express.json({ limit: '5mb' }), rewriteChangesFilters);

    app.use('/', pouchApp);

    // Malformed JSON bodies and other failures answer in JSON, as the app's error parsing expects.
    app.use((error, req, res, next) => {
        sendError(res, error.status || error.statusCode || 500, null, String(error.message || error));
    });
    return app;
}

/** express-pouchdb registers its database list on the PouchDB class a moment after it is made. */
async function startPouchApp() {
    const pouchApp = expressPouchDB(MemoryPouchDB, { mode: 'minimumForPouchDB' });
    for (let i = 0; i < 200 && typeof MemoryPouchDB.allDbs !== 'function'; i++) {
        await new Promise((resolve) => setTimeout(resolve, 10));
    }
    if (typeof MemoryPouchDB.allDbs !== 'function') {
        throw new Error('express-pouchdb did not start');
    }
    return pouchApp;
}

// ---------------------------------------------------------------------------------------------
// Signals: the node's websocket (WebSocketManager). A socket opened on /api/v1/websockets with the
// X-Auth-Token of an activation of that event registers for signal types and sends signals; each
// signal goes to every socket of the same event registered for its type, the sender included, as
// {"signal": {...}}. A message that isn't JSON or lacks what its type needs is answered with
// {"error": "..."} and changes nothing.
// ---------------------------------------------------------------------------------------------
const { WebSocketServer } = require('ws');

function attachSignals(server) {
    const sockets = new WebSocketServer({ noServer: true });
    server.on('upgrade', (req, socket, head) => {
        const url = new URL(req.url, NODE_URL);
        const activation = activationFor(req.headers['x-auth-token']);
        if (url.pathname !== `${NODE_API_PREFIX}/websockets` || !activation || activation.revoked
            || activation.eid !== url.searchParams.get('eid')) {
            socket.write('HTTP/1.1 401 Unauthorized\r\nConnection: close\r\n\r\n');
            socket.destroy();
            return;
        }
        sockets.handleUpgrade(req, socket, head, (ws) => {
            ws.eid = activation.eid;
            ws.signalTypes = new Set();
            ws.on('message', (data) => onSignalMessage(sockets, ws, String(data)));
        });
    });
}

function onSignalMessage(sockets, ws, text) {
    let message;
    try {
        message = JSON.parse(text);
    } catch (e) {
        message = null;
    }
    const reject = (why) => ws.send(JSON.stringify({ error: why, replyId: message && message.replyId }));
    if (!message || typeof message !== 'object') {
        return reject('not a JSON message');
    }
    if (message.type === 'registerToSignal' || message.type === 'unregisterFromSignal') {
        if (typeof message.signalType !== 'string' || !message.signalType) {
            return reject('signalType is missing');
        }
        if (message.type === 'registerToSignal') {
            ws.signalTypes.add(message.signalType);
        } else {
            ws.signalTypes.delete(message.signalType);
        }
        log(`${message.type} ${message.signalType}`);
        return undefined;
    }
    if (message.type === 'sendSignal') {
        const signal = message.signal;
        if (!signal || typeof signal !== 'object' || typeof signal.type !== 'string') {
            return reject('signal needs a type');
        }
        for (const other of sockets.clients) {
            if (other.eid === ws.eid && other.signalTypes.has(signal.type)) {
                other.send(JSON.stringify({ signal }));
            }
        }
        return undefined;
    }
    return reject(`unknown message type ${message.type}`);
}

async function main() {
    const pouchApp = await startPouchApp();
    // Seeded after express-pouchdb is up, so it lists the seeded databases.
    await seedDatabases();
    const app = buildApp(pouchApp);
    const server = app.listen(PORT, HOST, () => {
        const codes = events.map((event) => personsOf(event).map((person) => person.actcode).join(','));
        console.log(`backend stand-in ready on http://${HOST}:${PORT} `
            + `(DS ${NODE_URL}${DS_PREFIX}/, node ${NODE_URL}, event ${events.map((e) => e.eid).join(',')}, `
            + `codes ${codes.join(';')})`);
    });
    attachSignals(server);
    // Open change feeds (long polls) would hold a plain close() open, so they are cut too.
    const stop = () => {
        server.close(() => process.exit(0));
        server.closeAllConnections();
        setTimeout(() => process.exit(0), 1000).unref();
    };
    process.on('SIGTERM', stop);
    process.on('SIGINT', stop);
}

main().catch((error) => {
    console.error('backend stand-in failed to start:', error);
    process.exit(1);
});
