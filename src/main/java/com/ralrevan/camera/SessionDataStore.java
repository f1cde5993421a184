package com.ralrevan.camera;

import android.content.Context;

import com.ralrevan.common.PrefsManager;
import com.whitecryption.jcp.generated.scp;

import java.util.HashMap;
import java.util.List;

/**
 * Stored in preferences under this class's fully qualified name.
 */
class SessionDataStore extends PrefsManager {
    static final String UNKNOWN_USER_FOLDER = null;
    static final String DRAFT_STATUS_SELECTED = null;
    static final String DRAFT_STATUS_NOT_SELECTED = null;
    private static final String PREFS_KEY_SESSION_MAP = null;
    /**
     * Static, so drafts are shared by every SessionDataStore instance.
     */
    private static final HashMap<String, Session> drafts = null;

    SessionDataStore(Context context) {
        // Renaming or moving this class changes the preferences name, and saved sessions are then
        // no longer found.
        super(context, SessionDataStore.class.getName());
    }

    private native void processDraftSessionPhotos(Session session, String uniqueUserId);

    native void save(final Session session);

    native void save(final Session session, final boolean forceSave);

    native List<Session> list();

    /**
     * Synchronized, so two commits on one store never run at once.
     */
    native synchronized void commitSessionDraft(String uniqueUserId, String modality, String taskId);

    native void saveSessionDraft(Session session);

    native boolean deleteDraft(String sessionId);

    native Session getDraft(String sessionId);

    native void delete(Session session);

    native List<Session> updateLocationAndGetList();

    // delete all sessions stored
    native void purge();

    native static void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }

}
