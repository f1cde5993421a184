/*
 * Keeps sessions in preferences as a single map from task id to session JSON. save, list, delete
 * and updateLocationAndGetList all read that whole map and, when they change it, write the whole
 * map back. A File field is kept as its path string. Draft handling is declared here too.
 */
package com.ralrevan.camera;

import android.content.Context;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.ralrevan.common.PrefsManager;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SessionDataStore extends PrefsManager {
    static final String UNKNOWN_USER_FOLDER = null;
    static final String DRAFT_STATUS_SELECTED = null;
    static final String DRAFT_STATUS_NOT_SELECTED = null;
    private static final String PREFS_KEY_SESSION_MAP = "PREFS_KEY_SESSION_MAP";
    private static final HashMap<String, Session> drafts = null;

    SessionDataStore(Context context) {
        super(context, SessionDataStore.class.getName());
    }

    private native void processDraftSessionPhotos(Session session, String uniqueUserId);

    /**
     * Sessions are kept as JSON, one per task id; a file is kept as its path.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(File.class, (JsonSerializer<File>) (file, type, context) -> new JsonPrimitive(file.getPath()))
            .registerTypeAdapter(File.class, (JsonDeserializer<File>) (json, type, context) -> new File(json.getAsString()))
            .create();

    void save(final Session session) {
        save(session, false);
    }

    /**
     * Without forceSave a session already stored under its task id is kept as it is.
     */
    void save(final Session session, final boolean forceSave) {
        final Map<String, String> map = getMap(PREFS_KEY_SESSION_MAP);
        // forceSave replaces a stored session; otherwise only a new task id is added.
        if (forceSave || !map.containsKey(session.taskId)) {
            map.put(session.taskId, GSON.toJson(session));
            // The whole map is written back, not just the one entry.
            putValue(PREFS_KEY_SESSION_MAP, map);
        }
    }

    List<Session> list() {
        final List<Session> sessions = new ArrayList<>();
        for (String json : getMap(PREFS_KEY_SESSION_MAP).values()) {
            // Each list call parses fresh objects, so changes reach storage only through save.
            sessions.add(GSON.fromJson(json, Session.class));
        }
        return sessions;
    }

    native synchronized void commitSessionDraft(String uniqueUserId, String modality, String taskId);

    native void saveSessionDraft(Session session);

    native boolean deleteDraft(String sessionId);

    native Session getDraft(String sessionId);

    void delete(Session session) {
        final Map<String, String> map = getMap(PREFS_KEY_SESSION_MAP);
        // Removing an unknown task id leaves the map as it was, but the map is still written back.
        map.remove(session.taskId);
        putValue(PREFS_KEY_SESSION_MAP, map);
    }

    /**
     * Sessions made before a location fix get the current one.
     */
    List<Session> updateLocationAndGetList() {
        final List<Session> sessions = list();
        for (Session session : sessions) {
            // 0,0 is taken as no location; the current one is fetched only in that case.
            final Location location = session.latitude == 0 && session.longitude == 0 ? ElementSDK.getLocation() : null;
            // With no location available, the session stays at 0,0 and is tried again on the next
            // call.
            if (location != null) {
                session.latitude = location.getLatitude();
                session.longitude = location.getLongitude();
                // Forced, because the session is already stored under its task id.
                save(session, true);
            }
        }
        return sessions;
    }

    // delete all sessions stored
    native void purge();

    static void __scpClassInit() {}

    static {
        scp.initialize();
        __scpClassInit();
    }

}
