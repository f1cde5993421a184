package com.ralrevan.camera;

import com.amazonaws.services.s3.AmazonS3Client;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Setters return the builder so calls can be chained. doDownload or doUpload then returns a
 * receipt.
 */
class S3ClientBuilder {
    final static String AWS_T_TAG = null;

    private final static int DEFAULT_TIMEOUT_MS = 0;

    private AwsClient awsClient; // shared among all methods
    String key, bucket, contentType;
    byte[] data;
    File file;

    native static S3ClientBuilder getInstance(final Map<String, Object> argMap);

    /**
     * Private. Instances come only from getInstance.
     */
    private S3ClientBuilder(final Map<String, Object> argMap) {
        // The client is built from the same argument map given to getInstance.
        awsClient = new AwsClient(argMap);
        instance = this;
    }

    // downloader
    native S3ClientBuilder setBucket(final String bucket);

    native S3ClientBuilder setDownloader(final String key);

    native S3TransferReceipt doDownload();

    /**
     * Two upload forms: a file, or in-memory bytes with an explicit content type.
     */
    native S3ClientBuilder setUploader(final String key, final File file);

    // upload
    native S3ClientBuilder setUploader(final String key, final String contentType, final byte[] data);

    // upload
    native S3TransferReceipt doUpload();

    /**
     * Outcomes are reported as a Result value.
     */
    native S3TransferReceipt.Result exists(final String key);

    native S3TransferReceipt.Result isModified(final File file, final String key);

    native List<String> list(String prefix);

    native static AmazonS3Client init(final AwsClient client, final Map<String, Object> argMap);

    private native S3TransferReceipt.Result validate();

    private native S3TransferReceipt.Result validateHasModified();

    private native S3TransferReceipt.Result validateUpload();


    private S3ClientBuilder instance;

    native static void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }
}
