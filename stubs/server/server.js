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

// A second event, served for iOS only, with its own persons (seed/ios_event.json).
const iosEvent = readJson(path.join(SEED_DIR, 'ios_event.json'));

const events = [seedEvent, iosEvent];

function findEvent(eid) {
    return events.find((event) => event.eid === eid) || null;
}

function personsOf(event) {
    return event.persons || seedPersons;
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
            const copy = withNodeImageUrls(doc);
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

// =============================================================================================
// Account login, legal requirements and accounts (activation part A). Seed: seed/accounts.json
// (accounts, scrypt-hashed passwords, the activation pages of branding "accounts") and
// seed/legal.json (legal requirements and the event-list legal document, by branding).
// =============================================================================================

const accountSeed = readJson(path.join(SEED_DIR, 'accounts.json'));
const legalSeed = readJson(path.join(SEED_DIR, 'legal.json'));
Object.assign(activationPages, accountSeed.activation_pages || {});

/** email -> { salt, hash } (sign-ups and resets change it in memory) */
const accounts = new Map(accountSeed.accounts.map((account) => [account.email.toLowerCase(),
    { salt: account.salt, hash: account.password_scrypt }]));
/** password-reset token -> { email, issuedAt, scheme } */
const passwordResetTokens = new Map();
const PASSWORD_RESET_TTL_MS = 60 * 60 * 1000;

function passwordHash(password, salt) {
    return crypto.scryptSync(String(password), salt, 32).toString('hex');
}

function setPassword(email, password) {
    const salt = crypto.randomBytes(8).toString('hex');
    accounts.set(email, { salt, hash: passwordHash(password, salt) });
}

/**
 * Strength score 0..4 (the app shows 0 weak, 1 medium, 2 strong, more very strong): under 5
 * characters is 0; else one less than the kinds of characters used (lower, upper, digit, other),
 * plus one from 12 characters on.
 */
function passwordScore(password) {
    const text = String(password || '');
    if (text.length < 5) {
        return 0;
    }
    const kinds = [/[a-z]/, /[A-Z]/, /[0-9]/, /[^A-Za-z0-9]/].filter((kind) => kind.test(text)).length;
    return Math.min(4, kinds - 1 + (text.length >= 12 ? 1 : 0));
}

const MIN_SIGN_UP_SCORE = 1;

function accountEmail(value) {
    return String(value || '').trim().toLowerCase();
}

// ActivationAccountLoginPresenter.checkAccountExists (the app builds these URLs with "//").
ds.get(/^\/+account\/exists$/, (req, res) => {
    res.json({ exists: accounts.has(accountEmail(req.query.email)) });
});

// ActivationAccountPasswordPresenter.signIn: an invitation token for the right password, which
// LoadAccountInvitationsTask trades for the account's invitations.
ds.post(/^\/+account\/signin$/, jsonBody, (req, res) => {
    const body = req.body || {};
    const email = accountEmail(body.email);
    const account = accounts.get(email);
    if (!account || passwordHash(body.password, account.salt) !== account.hash) {
        return sendError(res, 401, null, 'wrong email or password');
    }
    const token = crypto.randomBytes(16).toString('hex');
    invitationTokens.set(token, { email, branding: body.branding || null, issuedAt: Date.now(), validated: true });
    res.json({ token });
});

// ActivationAccountCreatePresenter.signUp: a new account (a real DS mails a confirmation).
ds.post(/^\/+account\/signup$/, jsonBody, (req, res) => {
    const body = req.body || {};
    const email = accountEmail(body.email);
    if (email.indexOf('@') === -1 || accounts.has(email)) {
        return res.status(409).json({ ok: false, error: 'email missing or already an account' });
    }
    if (passwordScore(body.password) < MIN_SIGN_UP_SCORE) {
        return res.status(400).json({ ok: false, error: 'password too weak' });
    }
    setPassword(email, body.password);
    res.json({ ok: true });
});

// PasswordCheckerHelper, ActivationAccountCreatePresenter, ActivationAccountResetPasswordPresenter.
ds.post(/^\/+account\/password\/check$/, jsonBody, (req, res) => {
    res.json({ score: passwordScore((req.body || {}).password) });
});

// ActivationPagePresenter.requestResetPasswordEmail: "mails" a reset link to an account's email.
ds.post(/^\/+account\/password\/reset$/, jsonBody, (req, res) => {
    const body = req.body || {};
    const email = accountEmail(body.email);
    if (!accounts.has(email)) {
        return res.status(404).json({ ok: false, error: 'no account for this email' });
    }
    const token = crypto.randomBytes(16).toString('hex');
    passwordResetTokens.set(token, { email, issuedAt: Date.now(), scheme: body.scheme || 'prirero' });
    res.json({ ok: true });
});

// The outbox, as a mail client sees the latest reset mail: its password-reset link.
ds.get('/_outbox/:email/password-reset', (req, res) => {
    const email = accountEmail(req.params.email);
    let latest = null;
    for (const [token, reset] of passwordResetTokens) {
        if (reset.email === email && (!latest || reset.issuedAt >= latest.issuedAt)) {
            latest = Object.assign({ token }, reset);
        }
    }
    if (!latest) {
        return sendError(res, 404, null, 'no reset mail for this email');
    }
    res.json({ email, link: `${latest.scheme}://password-reset?resetPasswordToken=${latest.token}` });
});

// ActivationAccountResetPasswordPresenter.resetPassword: the new password for a reset token.
ds.post(/^\/+account\/password\/change$/, jsonBody, (req, res) => {
    const body = req.body || {};
    const reset = body.token ? passwordResetTokens.get(body.token) : null;
    if (!reset || Date.now() - reset.issuedAt > PASSWORD_RESET_TTL_MS) {
        return res.status(401).json({ ok: false, error: 'reset token unknown or expired' });
    }
    if (passwordScore(body.newPassword) < MIN_SIGN_UP_SCORE) {
        return res.status(400).json({ ok: false, error: 'password too weak' });
    }
    passwordResetTokens.delete(body.token);
    setPassword(reset.email, body.newPassword);
    res.json({ ok: true });
});

// AccountsPresenter.revokeInvitationToken (removing an account, LogoutFunction): the token ends.
ds.post(/^\/+tokens\/invitations\/revoke$/, (req, res) => {
    if (!req.query.token || !invitationTokens.delete(String(req.query.token))) {
        return sendError(res, 404, null, 'unknown invitation token');
    }
    res.json({ ok: true });
});

/** A seed text by language: the first of Accept-Language's languages it has, else English. */
function localized(value, acceptLanguage) {
    if (!value || typeof value !== 'object') {
        return value || '';
    }
    const wanted = String(acceptLanguage || '').split(',')
        .map((tag) => tag.split(';')[0].trim().toLowerCase())
        .reduce((all, tag) => all.concat([tag, tag.split('-')[0]]), []);
    const language = wanted.find((tag) => value[tag] != null) || 'en';
    return value[language] || '';
}

function legalRequirementsOf(list, req) {
    const language = req.get('Accept-Language');
    return list.map((requirement) => ({
        id: requirement.id,
        label: localized(requirement.label, language),
        link_label: localized(requirement.link_label, language),
        link: `${NODE_URL}${DS_PREFIX}/${requirement.link}`,
        text: localized(requirement.text, language)
    }));
}

// LegalRequirementsManagerImpl: the branding's own requirements, and an event's by short code;
// 404 (the app's "missing") when there are none.
ds.get('/legal/requirements/:brand/:shortCode?', (req, res) => {
    const legal = legalSeed[req.params.brand];
    const list = !legal ? null : req.params.shortCode
        ? (legal.events || {})[String(req.params.shortCode).toUpperCase()] : legal.app;
    if (!list || !list.length) {
        return sendError(res, 404, null, 'no legal requirements');
    }
    res.json({ legal_requirements: legalRequirementsOf(list, req) });
});

// LegalRequirementsManagerImpl.makeEventListLegalDocumentRequest: the event list's document.
ds.get('/legal/documents/:brand/event-list', (req, res) => {
    const legal = legalSeed[req.params.brand];
    if (!legal || !legal.event_list_document) {
        return sendError(res, 404, null, 'no event-list document');
    }
    res.json({ url: `${NODE_URL}${DS_PREFIX}/${legal.event_list_document}` });
});

// The legal documents the links name, as HTML pages made from the requirements' texts.
ds.get('/legal/documents/:brand/:file', (req, res) => {
    const legal = legalSeed[req.params.brand];
    const wanted = `legal/documents/${req.params.brand}/${req.params.file}`;
    const all = !legal ? [] : (legal.app || []).concat(...Object.values(legal.events || {}));
    const found = all.find((requirement) => requirement.link === wanted);
    if (!found && !(legal && legal.event_list_document === wanted)) {
        return sendError(res, 404, null, 'no such legal document');
    }
    const language = req.get('Accept-Language');
    const title = found ? localized(found.link_label, language) : 'Event list';
    const text = found ? localized(found.text, language)
        : all.map((requirement) => localized(requirement.text, language)).join('</p><p>');
    res.type('html').send(`<html><body><h1>${title}</h1><p>${text}</p></body></html>`);
});

// =============================================================================================
// End of the account login, legal requirements and accounts section
// =============================================================================================

// =============================================================================================
// Other login kinds (public form, third-party login, SSO, public app); added for the activation
// tests (part B). Kept apart from the sections above.
// =============================================================================================

// Brand pages name the stand-in's own URLs by path ('/ds/api/v1/...'): made full URLs here, as the
// app opens them as they are (the SSO page in a browser tab, the public app's code service).
for (const brand of Object.values(activationPages)) {
    if (brand.public_app_init_url && brand.public_app_init_url.startsWith('/')) {
        brand.public_app_init_url = NODE_URL + brand.public_app_init_url;
    }
    for (const page of brand.pages || []) {
        if (page.endpoint && page.endpoint.startsWith('/')) {
            page.endpoint = NODE_URL + page.endpoint;
        }
    }
}

function sameText(a, b) {
    return String(a || '').trim().toLowerCase() === String(b || '').trim().toLowerCase();
}

// ActivationPublicLoginPresenter (ActivationFormTask): the public form of an event. The email must
// be one of the event's people, and every other field that names a person's property must match
// it; then the answer carries the activation link of that person (the app takes what follows '?').
// Anything else is refused.
ds.post('/public-login/:eid', jsonBody, (req, res) => {
    const event = findEvent(req.params.eid);
    if (!event) {
        return sendError(res, 404, 2001, 'unknown event');
    }
    const form = req.body || {};
    const person = personsOf(event).find((candidate) => sameText(candidate.email, form.email));
    const mismatch = person && Object.keys(form).some((field) => field !== 'email'
        && Object.prototype.hasOwnProperty.call(person, field) && !sameText(person[field], form[field]));
    if (!person || mismatch) {
        return sendError(res, 403, 1601, 'the form does not match a registration of this event');
    }
    res.json({ url: `${req.get('scheme') || 'prirero'}://act?${person.actcode}`, fp_ext_id: person.pid });
});

// ActivationThirdPartyLoginPresenter (ActivationFormTask): the third party's member check is a
// plain stand-in (a member is a seed person, found by email and last name); the answer is the
// member's invitations, as TplInvitationResponse reads them. 401 for no such member.
ds.post('/tpl/login', jsonBody, (req, res) => {
    const form = req.body || {};
    const member = events.some((event) => personsOf(event).some((person) =>
        sameText(person.email, form.member_email) && sameText(person.lname, form.member_lname)));
    if (!member) {
        return sendError(res, 401, 1704, 'not a member');
    }
    const email = String(form.member_email).trim().toLowerCase();
    const invitations = invitationsForEmail(email, { withTesting: false, branding: null, parentEvent: null });
    res.json({
        invitations,
        url: '',
        account: email,
        account_name: email,
        sso_token: null,
        categories: [],
        landing_event: invitations.length === 1 ? invitations[0].eid : null
    });
});

// ActivationSsoFragment opens this page in a custom tab, with the app's scheme. The identity
// provider is a plain stand-in: its sign-in form takes the email of a seed person, and it sends
// the browser back to the app with an invitation link (the one invitation mails carry), which
// the app trades for the person's invitations (LoadEmailInvitationsTask).
ds.get('/sso/login', (req, res) => {
    res.type('html').send('<form method="post"><input name="email" type="email"><button>Sign in</button></form>');
});

ds.post('/sso/login', express.urlencoded({ extended: false }), (req, res) => {
    const scheme = req.query.scheme;
    const email = String((req.body && req.body.email) || '').trim().toLowerCase();
    if (!scheme) {
        return sendError(res, 400, null, 'scheme is missing');
    }
    if (!knownEmail(email)) {
        return res.status(401).type('html').send('Unknown account.');
    }
    const token = crypto.randomBytes(16).toString('hex');
    invitationTokens.set(token, { email, branding: null, issuedAt: Date.now(), validated: true });
    res.redirect(302, `${scheme}://invite?invitationToken=${token}&email=${encodeURIComponent(email)}`);
});

// PublicAppManager: the public activation code of a public app's event, that of the event's person
// marked public_app in the seed.
ds.post('/public-app/:eid', (req, res) => {
    const event = findEvent(req.params.eid);
    const person = event && personsOf(event).find((candidate) => candidate.public_app);
    if (!person) {
        return sendError(res, 404, null, 'no public app for this event');
    }
    res.json({ code: person.actcode });
});

// =============================================================================================
// End of the other login kinds section
// =============================================================================================

// =============================================================================================
// Blocks and the bottom bar: an image that a seed document names by a path on the node ("img":
// "/api/v1/...") is handed out with the node's address, as a real event names its images by URL.
// =============================================================================================

function withNodeImageUrls(doc) {
    return JSON.parse(JSON.stringify(doc), (key, value) =>
        (key === 'img' && typeof value === 'string' && value.startsWith('/') ? NODE_URL + value : value));
}

// =============================================================================================
// End of the blocks section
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
    // One RSA block of the directory's 1024-bit key: 128 bytes once the Base64 is decoded.
    if (Buffer.from(body.token, 'base64').length !== 128) {
        return sendError(res, 400, null, 'token is not encrypted with the directory key');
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

/** Middleware: the request's event as res.locals.event, or 404 as eventOr404 answers. */
function withEvent(req, res, next) {
    res.locals.event = eventOr404(req, res);
    if (res.locals.event) {
        next();
    }
}

/** Middleware: the event and the key's activation as res.locals.activation, or 404/401 as above. */
function withActivation(req, res, next) {
    withEvent(req, res, () => {
        res.locals.activation = activationOr401(req, res, res.locals.event);
        if (res.locals.activation) {
            next();
        }
    });
}

// ActivateByCodeTask (PrireRoNode.activate): the person with this activation code.
node.post('/eid/:eid/activation', jsonBody, withEvent, (req, res) => {
    const { event } = res.locals;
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
node.post('/eid/:eid/manifest', jsonBody, withEvent, (req, res) => {
    const { event } = res.locals;
    const problem = manifestProblem(event, (req.body || {}).app_manifest);
    if (problem) {
        return sendError(res, 412, 2103, problem);
    }
    res.json({ eid: event.eid, manifest: eventManifest(event) });
});

// ActivateByCodeTask.validateEventAccess: the node's access-check app script.
node.post('/eid/:eid/appscripts/event-access-validation/event-access-restrictions', jsonBody, withEvent, (req, res) => {
    const { event } = res.locals;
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
node.post('/eid/:eid/log/app/status', jsonBody, withActivation, async (req, res) => {
    const { event, activation } = res.locals;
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
node.post('/eid/:eid/push/register', jsonBody, withActivation, (req, res) => {
    const { event, activation } = res.locals;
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
node.delete('/eid/:eid/push/:pushTokenId', withEvent, (req, res) => {
    const { event } = res.locals;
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
node.get('/eid/:eid/push_notifications/:pnid', withActivation, (req, res) => {
    const { activation } = res.locals;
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
node.get('/eid/:eid/pid/:pid/participant-name', withEvent, (req, res) => {
    const { event } = res.locals;
    const person = findPersonById(event, req.params.pid);
    if (!person) {
        return sendError(res, 404, null, 'unknown person');
    }
    res.json({ fname: person.fname, lname: person.lname });
});

// =============================================================================================
// Documents (PDF area). The event's programme as a PDF, one page per line of the seed event
// (title, subtitle, venue, dates), for LoadPdfDocumentTask.
// =============================================================================================

function programmeLines(event) {
    const text = (value) => (value && (value.en || Object.values(value)[0])) || '';
    return [text(event.title), text(event.subtitle), text(event.venue), `${event.start_date} - ${event.end_date}`]
        .filter((line) => line);
}

// A plain PDF 1.4 file: one A4 landscape page of Helvetica text per line.
function pdfOf(lines) {
    const escape = (line) => line.replace(/[\\()]/g, (c) => `\\${c}`).replace(/[^\x20-\x7e]/g, '?');
    const objects = ['<< /Type /Catalog /Pages 2 0 R >>', null, '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>'];
    const kids = [];
    for (const line of lines) {
        const stream = `BT /F1 32 Tf 72 300 Td (${escape(line)}) Tj ET`;
        objects.push(`<< /Length ${stream.length} >>\nstream\n${stream}\nendstream`);
        objects.push(`<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] /Resources << /Font << /F1 3 0 R >> >> /Contents ${objects.length} 0 R >>`);
        kids.push(`${objects.length} 0 R`);
    }
    objects[1] = `<< /Type /Pages /Kids [${kids.join(' ')}] /Count ${kids.length} >>`;
    let body = '%PDF-1.4\n';
    const offsets = objects.map((object, i) => {
        const offset = body.length;
        body += `${i + 1} 0 obj\n${object}\nendobj\n`;
        return offset;
    });
    const xref = body.length;
    body += `xref\n0 ${objects.length + 1}\n0000000000 65535 f \n`
        + offsets.map((offset) => `${String(offset).padStart(10, '0')} 00000 n \n`).join('')
        + `trailer\n<< /Size ${objects.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
    return Buffer.from(body, 'latin1');
}

const eventDocuments = {
    'programme.pdf': (event) => pdfOf(programmeLines(event)),
};

// LoadPdfDocumentTask (a document nav's doc_location on the node): the event's documents.
node.get('/eid/:eid/documents/:name', withActivation, (req, res) => {
    const { event } = res.locals;
    const document = eventDocuments[req.params.name];
    if (!document) {
        return sendError(res, 404, null, 'no such document');
    }
    res.type('application/pdf').send(document(event));
});

// =============================================================================================
// End of the documents section
// =============================================================================================

// =============================================================================================
// Nav screens: conversations, voting and Q&A; added for the nav tests. Kept in one block.
// =============================================================================================

/** The event's people whose name holds the request's search text (any case). */
function peopleMatching(req, event) {
    const wanted = String(req.query.search || '').trim().toLowerCase();
    return personsOf(event).filter((person) => `${person.fname} ${person.lname}`.toLowerCase().includes(wanted));
}

// The people of the event (as their person documents: _id, fname, lname) that a conversation can
// take in, whose name holds the search text (any case; all of them without one), for the url
// sources of the new-message and conversation-details people navs (NewMessageNavFragment,
// ConversationDetailsFragmentView via SearchExecutor).
node.get('/eid/:eid/people', withActivation, (req, res) => {
    res.json(peopleMatching(req, res.locals.event)
        .map((person) => ({ _id: person.pid, fname: person.fname, lname: person.lname })));
});

// Voting and Q&A (VoteFragment, CommentFragment).
// An interactive session is a seed document with that _id, or the "data" of a seed vote/comment
// nav (VoteCommentNavDoc). Ballots and tag-cloud entries are kept in memory per event and session.

function interactiveSession(event, id) {
    for (const doc of seedDocs) {
        if (doc._id === id && (doc.voting || doc.comments)) {
            return doc;
        }
        if (doc.navtype === 'votecomment_nav' && doc.data && doc.data._id === id) {
            return doc.data;
        }
    }
    return null;
}

/** "eid/session" -> Map pid -> cast value (a person's last ballot counts). */
const ballots = new Map();
/** "eid/session" -> [{pid, comment, is_anonymous, timestamp_created}] */
const cloudEntries = new Map();

/** The session's options with each one's count of ballots, as VotingOption reads them. */
function votingResults(event, session) {
    const cast = Array.from((ballots.get(`${event.eid}/${session._id}`) || new Map()).values());
    return {
        interactivesessionid: session._id,
        votes: cast.length,
        options: (session.voting.options || []).map((option) => Object.assign({}, option, {
            absolute_result: cast.filter((value) => value === option.value).length
        }))
    };
}

/** Words of the session's entries (three letters or more, lower case) by count, most used first. */
function tagCloud(event, session) {
    const entries = cloudEntries.get(`${event.eid}/${session._id}`) || [];
    const counts = new Map();
    for (const entry of entries) {
        for (const word of String(entry.comment).toLowerCase().match(/[\p{L}\p{N}]{3,}/gu) || []) {
            counts.set(word, (counts.get(word) || 0) + 1);
        }
    }
    const tags = Array.from(counts.entries())
        .sort((a, b) => b[1] - a[1] || (a[0] < b[0] ? -1 : 1))
        .map(([tag, count]) => ({ tag, count }));
    return { interactivesessionid: session._id, entries: entries.length, tags };
}

/** The session named by the body or query, if it has this feature on; else answers an error. */
function sessionWith(feature, res, event, id) {
    const session = interactiveSession(event, id);
    if (!session) {
        sendError(res, 404, null, 'unknown interactive session');
        return null;
    }
    if (!session[feature] || !session[feature].enabled) {
        sendError(res, 403, null, `${feature} is off for this session`);
        return null;
    }
    return session;
}

// VoteFragment.castVote (PrireRoNode.postVote): {pid, interactivesessionid, castvalue}.
node.post('/eid/:eid/voting/votingballot', jsonBody, withActivation, (req, res) => {
    const { event, activation } = res.locals;
    const body = req.body || {};
    if (body.pid !== activation.pid) {
        return sendError(res, 403, null, 'a ballot is cast by the key\'s own person');
    }
    const session = sessionWith('voting', res, event, body.interactivesessionid);
    if (!session) {
        return;
    }
    if (!(session.voting.options || []).some((option) => option.value === body.castvalue)) {
        return sendError(res, 400, null, 'castvalue is none of the session\'s options');
    }
    const key = `${event.eid}/${session._id}`;
    if (!ballots.has(key)) {
        ballots.set(key, new Map());
    }
    ballots.get(key).set(activation.pid, body.castvalue);
    res.status(201).json(votingResults(event, session));
});

// The results so far, for a client that reads them (GET ...?interactivesessionid=).
node.get('/eid/:eid/voting/votingballot', withEvent, (req, res) => {
    const { event } = res.locals;
    const session = sessionWith('voting', res, event, req.query.interactivesessionid);
    if (session) {
        res.json(votingResults(event, session));
    }
});

// CommentFragment.askQuestion, method "api" (PrireRoNode.askQuestion): {fp_owner,
// interactivesessionid, is_anonymous, comment, timestamp_created, replier?}.
node.post('/eid/:eid/tagcloud/cloudentry', jsonBody, withActivation, (req, res) => {
    const { event, activation } = res.locals;
    const body = req.body || {};
    const session = sessionWith('comments', res, event, body.interactivesessionid);
    if (!session) {
        return;
    }
    if (typeof body.comment !== 'string' || !body.comment.trim()) {
        return sendError(res, 400, null, 'comment is empty');
    }
    const key = `${event.eid}/${session._id}`;
    if (!cloudEntries.has(key)) {
        cloudEntries.set(key, []);
    }
    cloudEntries.get(key).push({
        pid: activation.pid,
        comment: body.comment,
        is_anonymous: !!body.is_anonymous,
        timestamp_created: body.timestamp_created
    });
    res.status(201).json(tagCloud(event, session));
});

// The tag cloud so far (GET ...?interactivesessionid=).
node.get('/eid/:eid/tagcloud/cloudentry', withEvent, (req, res) => {
    const { event } = res.locals;
    const session = sessionWith('comments', res, event, req.query.interactivesessionid);
    if (session) {
        res.json(tagCloud(event, session));
    }
});

// Live slide sessions (the node's live slides handler): the slide shown and, while the speaker
// polls, the question asked with its interactive session and the results so far. Each starts as
// its seed document (fp_type "slidesession"); the speaker's console changes it.
const slideSessions = new Map();

function slideSession(event, sid) {
    const key = `${event.eid}/${sid}`;
    if (!slideSessions.has(key)) {
        const seed = seedDocs.find((doc) => doc.fp_type === 'slidesession' && doc.session_id === sid);
        if (!seed) {
            return null;
        }
        slideSessions.set(key, { mode: seed.mode, slideindex: seed.slideindex, question_id: null });
    }
    return slideSessions.get(key);
}

/** The state as LiveSlidesInfo reads it; a poll carries its session with the results so far. */
function liveSlidesInfo(event, state) {
    const info = { mode: state.mode, slideindex: state.slideindex };
    if (state.mode === 'polling') {
        const session = interactiveSession(event, state.question_id);
        info.polling = {
            question_id: state.question_id,
            interactivesession_doc: Object.assign({}, session, {
                voting: Object.assign({}, session.voting, { options: votingResults(event, session).options })
            })
        };
    }
    return info;
}

// LiveSlidesUpdatesTask and LiveSlidesVotingUpdatesTask poll this (the nav's slidesession URL).
node.get('/eid/:eid/slidesession/:sid/slide', withActivation, (req, res) => {
    const { event } = res.locals;
    const state = slideSession(event, req.params.sid);
    if (!state) {
        return sendError(res, 404, null, 'unknown slide session');
    }
    res.json(liveSlidesInfo(event, state));
});

// The speaker's console: {mode: "slide"|"polling", slideindex?, question_id (an interactive
// session with voting on) when polling}.
node.post('/eid/:eid/slidesession/:sid', jsonBody, withEvent, (req, res) => {
    const { event } = res.locals;
    const state = slideSession(event, req.params.sid);
    if (!state) {
        return sendError(res, 404, null, 'unknown slide session');
    }
    const body = req.body || {};
    if (body.mode !== 'slide' && body.mode !== 'polling') {
        return sendError(res, 400, null, 'mode is "slide" or "polling"');
    }
    if (body.mode === 'polling' && !sessionWith('voting', res, event, body.question_id)) {
        return;
    }
    state.mode = body.mode;
    state.slideindex = Number.isInteger(body.slideindex) ? body.slideindex : state.slideindex;
    state.question_id = body.mode === 'polling' ? body.question_id : null;
    res.json(liveSlidesInfo(event, state));
});

// =============================================================================================
// End of the nav screens section (conversations, voting and Q&A)
// =============================================================================================

// =============================================================================================
// Meetings: the new-meeting nav's participant search; added for the meeting tests. Kept in one block.
// =============================================================================================

// The people of the event whose name holds the search text (any case), as the participant search
// of a new-meeting nav (NewMeetingNavPresenter via SearchExecutor) reads them: {id, fname, lname}.
node.get('/eid/:eid/meetings/participants', withActivation, (req, res) => {
    res.json(peopleMatching(req, res.locals.event)
        .map((person) => ({ id: person.pid, fname: person.fname, lname: person.lname })));
});

// =============================================================================================
// End of the meetings section
// =============================================================================================

// ---------------------------------------------------------------------------------------------
// Event-lock reset: the event's script event_lock/event_lock_info asks the node to mail
// the person the reset link for the token the app saved. The node mails the person of the
// request's activation only, and the test reads the mail from the outbox, as a mail client.
// ---------------------------------------------------------------------------------------------

/** email -> the latest event-lock mail: { email, eid, pid, link, sentAt } */
const eventLockMails = new Map();

node.post('/eid/:eid/event-lock/reset', jsonBody, withActivation, (req, res) => {
    const { event, activation } = res.locals;
    const body = req.body || {};
    if (typeof body.token !== 'string' || !body.token.trim() || !body.scheme) {
        return sendError(res, 400, null, 'token or scheme is missing');
    }
    if (body.pid !== activation.pid) {
        return sendError(res, 403, null, 'a reset for another person');
    }
    const person = findPersonById(event, activation.pid);
    if (!person || !person.email) {
        return sendError(res, 404, null, 'the person has no email');
    }
    const link = `${body.scheme}://resetLock?token=${encodeURIComponent(body.token)}`;
    eventLockMails.set(person.email.toLowerCase(), { email: person.email, eid: event.eid, pid: person.pid, link,
        sentAt: new Date().toISOString() });
    res.json({ ok: true, email: person.email });
});

// The event-lock mails the node sent, by email (tests read them as a mail client would).
node.get('/_outbox/:email', (req, res) => {
    const mail = eventLockMails.get(String(req.params.email).trim().toLowerCase());
    if (!mail) {
        return sendError(res, 404, null, 'nothing was mailed to this email');
    }
    res.json(mail);
});

// ---------------------------------------------------------------------------------------------
// End of the event-lock reset section
// ---------------------------------------------------------------------------------------------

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
