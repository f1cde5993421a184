package com.ralrevan.camera;

import java.util.HashMap;

/**
 * One recognition model of the SDK (its modality and version). Its map entries are the modality
 * flags that the local store and the cloud calls read; every meta made by initModality is listed
 * in CameraInternal.META_MAP under its modality name.
 */
class BaseModelMeta extends HashMap<String, Object> {

    enum Modality {
        face
    }

    final Modality modality;
    final String version;
    /** set once the model has loaded */
    volatile boolean isReady;

    private BaseModelMeta(final Modality modality, final String version) {
        this.modality = modality;
        this.version = version;
        put("modality", modality.name());
        put("version", version);
    }

    static BaseModelMeta initModality(final String modalityName, final String version) {
        final BaseModelMeta meta = new BaseModelMeta(Modality.valueOf(modalityName), version);
        CameraInternal.META_MAP.put(modalityName, meta);
        return meta;
    }
}
