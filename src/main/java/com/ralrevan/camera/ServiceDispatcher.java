package com.ralrevan.camera;

import android.content.Context;

import com.google.gson.Gson;
import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds its own ServiceDataStore and SessionDataStore from one context. They are package-visible,
 * so callers can reach the same stores.
 */
class ServiceDispatcher {
    static final String T_TAG = null;
    private static final int POST_USERS_TRAINED_SIZE_CAP_ONE_MEGA_BITS_IN_BYTES = 0;
    private Context context;
    private CloudUtils.SyncTerminator syncTerminator;
    ServiceDataStore serviceDataStore;
    SessionDataStore sessionDataStore;

    ServiceDispatcher(Context context, CloudUtils.SyncTerminator syncTerminator) {
        this.context = context;
        this.syncTerminator = syncTerminator;
        serviceDataStore = new ServiceDataStore(context);
        sessionDataStore = new SessionDataStore(context);
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    protected void onUpdatePosted(SdkUser sdkUser) {
        LOGGER.debug("posted {}", sdkUser.userId);
    }

    /**
     * Posts the queued users of each modality, one call per app version they were enrolled on.
     */
    private void postUsers() {
        for (BaseModelMeta meta : CameraInternal.META_MAP.values()) {
            if (SdkUser.isOmittedModalityInDb(meta)) {
                continue;
            }
            for (List<SdkUser> users : serviceDataStore.getUsersTrainedByAppVersion(meta).values()) {
                if (isCanceled()) {
                    return;
                }
                final List<String> ids = new ArrayList<>();
                for (SdkUser user : users) {
                    ids.add(user.userId);
                }
                postUsersTrained(meta, String.join(",", ids), users);
            }
        }
    }

    /**
     * Posts the sessions the dashboard does not have yet, then drops those it has.
     */
    void syncSessions() {
        final List<Session> sessions = new ArrayList<>();
        for (Session session : sessionDataStore.updateLocationAndGetList()) {
            if (!session.isSafeToDelete()) {
                sessions.add(session);
            }
        }
        if (!sessions.isEmpty() && !isCanceled()) {
            final HttpResponse response = postSessions(Session.toDashboardJson(sessions), sessions);
            if (response.code == HttpURLConnection.HTTP_OK) {
                for (Session session : sessions) {
                    session.dashboardTimestamp = System.currentTimeMillis();
                    sessionDataStore.save(session, true);
                }
            }
        }
        cleanPostedSessions();
    }

    /**
     * Takes both the JSON and the sessions it was built from. The returned response is left to the
     * caller.
     * Sessions of a known user go to verification, the others to identification.
     */
    HttpResponse postSessions(final String strJson, final List<Session> sessionList) {
        final List<Session> verifications = new ArrayList<>();
        final List<Session> identifications = new ArrayList<>();
        for (Session session : sessionList) {
            (session.userId == null ? identifications : verifications).add(session);
        }
        HttpResponse response = new HttpResponse(HttpURLConnection.HTTP_OK, "");
        if (!verifications.isEmpty()) {
            response = post(CameraInternal.ENDPOINT_BulkVerification,
                    verifications.size() == sessionList.size() ? strJson : Session.toDashboardJson(verifications));
        }
        if (!identifications.isEmpty() && response.code == HttpURLConnection.HTTP_OK) {
            response = post(CameraInternal.ENDPOINT_BulkIdentification,
                    identifications.size() == sessionList.size() ? strJson : Session.toDashboardJson(identifications));
        }
        return response;
    }

    void syncUsers() {
        if (!isCanceled()) {
            postUsers();
        }
    }

    /**
     * Creates the users on the dashboard, then reports them trained for the meta; only then are
     * they marked posted.
     */
    private void postUsersTrained(final BaseModelMeta modelMeta, final String uniqueIdsString, final List<SdkUser> userList) {
        if (post(CameraInternal.ENDPOINT_BulkCreateSdkUsers, SdkUser.toDashboardUserArrayJson(userList)).code != HttpURLConnection.HTTP_OK) {
            return;
        }
        final Map<String, Object> trained = new HashMap<>();
        trained.put("modality", modelMeta.modality.name());
        trained.put("version", modelMeta.version);
        // the version the users were grouped under (getUsersTrainedByAppVersion)
        trained.put("appVersion", ServiceDataStore.getAppVersionEnrolledOn(userList.get(0)));
        trained.put("userIds", uniqueIdsString);
        if (post(CameraInternal.ENDPOINT_UsersTrained, new Gson().toJson(trained)).code == HttpURLConnection.HTTP_OK) {
            serviceDataStore.updatePostedSdkUsers(userList, this);
        }
    }

    private void cleanPostedSessions() {
        for (Session session : sessionDataStore.list()) {
            if (session.isSafeToDelete()) {
                sessionDataStore.delete(session);
            }
        }
    }

    /**
     * Two forms: an explicit user list, or no list. Both take the geo-specific flag.
     * The server is asked to mark the users for deletion when it is set, and to delete them
     * otherwise. Users the server never had, and those it took, leave the store.
     */
    void deleteUsers(final List<SdkUser> userList, boolean isGeoSpecific) {
        final List<SdkUser> posted = new ArrayList<>();
        for (SdkUser user : userList) {
            if (user.isPosted()) {
                posted.add(user);
            } else {
                ProviderUtil.deleteUser(context, user.userId);
            }
        }
        if (posted.isEmpty() || isCanceled()) {
            return;
        }
        final String endpoint = isGeoSpecific ? CameraInternal.ENDPOINT_MarkForDeleteSdkUser : CameraInternal.ENDPOINT_DeleteSdkUser;
        if (post(endpoint, SdkUser.toDashboardUserArrayJson(posted)).code == HttpURLConnection.HTTP_OK) {
            for (SdkUser user : posted) {
                ProviderUtil.deleteUser(context, user.userId);
            }
        }
    }

    void deleteUsers(boolean isGeoSpecific) {
        // The store hides deleted users unless the selection asks for them.
        deleteUsers(ProviderUtil.getSdkUsers(context, SdkUser.IS_DELETED + " = 1"), isGeoSpecific);
    }

    private boolean isCanceled() {
        return syncTerminator != null && syncTerminator.isStopped();
    }

    private static HttpResponse post(final String endpoint, final String body) {
        return CameraInternal.createHttpClientBuilderByUrl(CameraInternal.getUrl(endpoint)).doPost(body);
    }

    static void __scpClassInit() {}

    static {
        scp.initialize();
        __scpClassInit();
    }

}
