/*
 * Maps a file name to the MIME type of the first constant, in declaration order, whose extension
 * it ends with; each extension is "." plus the lowercased constant name, so T7 gives ".t7".
 */
package com.ralrevan.camera;

enum FileExt {
    TXT("application/json"),
    LGS("application/json"),
    JPG("image/jpeg"),
    PNG("image/png"),
    BIN("application/octet-stream"),
    T7("application/octet-stream"),
    SKB("application/octet-stream"),
    FTR("application/octet-stream"),
    IDX("application/octet-stream");

    final String ext;
    final String mimeType;

    FileExt(String mimeType) {
        this.mimeType = mimeType;
        ext = "." + name().toLowerCase();
    }

    /**
     * The match ignores case, so "PHOTO.JPG" gives image/jpeg; a name that matches no constant
     * falls back to application/octet-stream.
     */
    static String getContentType(String fileName) {
        for (FileExt fileExt : FileExt.values()) {
            if (fileExt.hasExt(fileName)) {
                return fileExt.mimeType;
            }
        }

        return BIN.mimeType;
    }

    boolean hasExt(String fileName) {
        return fileName.toLowerCase().endsWith(ext);
    }
}
