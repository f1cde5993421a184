/*
 * Wraps one S3 client, built by S3ClientBuilder from an argument map. It handles single-object
 * download, existence and freshness checks, key listing and upload. Each call takes an
 * S3ClientBuilder that carries the bucket and key, plus a local file, data or content type as
 * needed. download, exists and upload turn failures into S3TransferReceipt results rather than
 * exceptions. upload changes the client's acceleration option, and that setting stays in force for
 * later calls.
 */
package com.ralrevan.camera;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.ralrevan.common.bytes.ComIOUtils;
import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.common.log.TimeLogger;
import com.ralrevan.common.text.ComTextUtils;

import java.io.ByteArrayInputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Delegate requests to generic or MinioClient AmazonS3Client
 */
class AwsClient {

    static final String AWS = "aws";
    static final String MINIO = "minio";

    private static final Logger LOGGER = LogUtils.getLogger();

    private final AmazonS3Client s3Client;
    /**
     * Buckets that get accelerated uploads. If the list holds the MINIO string, upload leaves the
     * client options untouched.
     */
    final List<String> accelerationBuckets = new ArrayList<>();

    /**
     * Read by print to choose which location, region or endpoint, it logs.
     */
    String s3Type;
    String s3Region;
    String endpoint;

    AwsClient(final Map<String, Object> args) {
        s3Client = S3ClientBuilder.init(this, args);
    }

    S3TransferReceipt download(final S3ClientBuilder pkg) {
        final S3TransferReceipt receipt = new S3TransferReceipt();

        try {
            final GetObjectRequest getObjectRequest = new GetObjectRequest(pkg.bucket, pkg.key);

            final S3Object s3Object = s3Client.getObject(getObjectRequest);

            // Marked successful before the content is read. A failure while reading is still
            // caught and overrides this result.
            receipt.result = S3TransferReceipt.Result.SUCCESSFUL;
            receipt.data = ComIOUtils.getDataFromInputStream(s3Object.getObjectContent());
        } catch(Exception e) {
            // A timeout means a SocketTimeoutException cause, or any message that contains
            // "timeout" in any letter case. Every other failure is EXCEPTION.
            if(e.getCause() instanceof SocketTimeoutException ||
                    (e.getMessage() != null && e.getMessage().toLowerCase().contains("timeout"))) {
                receipt.result = S3TransferReceipt.Result.TIMEOUT;
            } else {
                receipt.result = S3TransferReceipt.Result.EXCEPTION;
            }

            LOGGER.error("AWS#DOWNLOAD {}", e, e.getMessage());
        }

        return receipt;
    }

    S3TransferReceipt.Result exists(final S3ClientBuilder pkg) {
        try {
            // Get the matching object' metadata
            final ObjectMetadata keyObjectMetadata = s3Client.getObjectMetadata(pkg.bucket, pkg.key);
            // An object with no metadata or no last-modified date counts as not available. So does
            // any exception, such as the service reporting that the key is absent.
            if(keyObjectMetadata == null || keyObjectMetadata.getLastModified() == null) {
                return S3TransferReceipt.Result.NOT_AVAILABLE;
            }

            return S3TransferReceipt.Result.EXISTS;
        } catch (Exception e) {
            LOGGER.error("exists#onError {}", e, e.getMessage());
            return S3TransferReceipt.Result.NOT_AVAILABLE;
        }
    }

    S3TransferReceipt.Result isModified(final S3ClientBuilder pkg) {

        // A missing local file and a missing remote object both give INVALID_FILE, so callers
        // cannot tell them apart from the result.
        if(!pkg.file.exists()) {
            return S3TransferReceipt.Result.INVALID_FILE;
        }

        if(exists(pkg) != S3TransferReceipt.Result.EXISTS) {
            return S3TransferReceipt.Result.INVALID_FILE;
        }

        // Get the matching object' metadata
        final ObjectMetadata keyObjectMetadata = s3Client.getObjectMetadata(pkg.bucket, pkg.key);
        if(keyObjectMetadata == null || keyObjectMetadata.getLastModified() == null) {
            return S3TransferReceipt.Result.INVALID_FILE;
        }

        final Date keyDate = keyObjectMetadata.getLastModified();
        final Date fileDate = new Date(pkg.file.lastModified());

        TimeLogger.log("AwsClient", "keyLen: {} | fileLen: {}",
                keyObjectMetadata.getContentLength(),
                pkg.file.length());

        // Size is compared first. A remote object of 1200 bytes against a local file of 1000 bytes
        // gives KEY_UPDATED without looking at dates.
        if(keyObjectMetadata.getContentLength() != pkg.file.length()) {
            return S3TransferReceipt.Result.KEY_UPDATED;
        }

        TimeLogger.log("AwsClient", "keyDate: {} | fileDate: {}", keyDate, fileDate);

        // Equal sizes still give KEY_UPDATED when the remote copy was modified after the local
        // file. Otherwise the local file counts as current.
        if(keyDate.after(fileDate)) {
            return S3TransferReceipt.Result.KEY_UPDATED;
        }

        return S3TransferReceipt.Result.KEY_NO_CHANGE;
    }

    /**
     *
     * @param startAfter - key prefix to list, when not blank
     * @return the keys found in the bucket
     */
    final List<String> listKeys(final S3ClientBuilder pkg, final String startAfter) {

        final List<String> keys = new ArrayList<>();

        // List s3path objects in chunks of 8 keys
        final ListObjectsV2Request request = new ListObjectsV2Request()
                .withBucketName(pkg.bucket)
                .withMaxKeys(8);

        if(!ComTextUtils.isEmptyOrWhitespace(startAfter)) {
            request.withPrefix(startAfter);
        }

        ListObjectsV2Result result;
        // Pages through results with the continuation token until a response is no longer
        // truncated. For example, 20 matching keys take three requests of 8, 8 and 4 keys, and no
        // matches give an empty list.
        do {
            // List the objects at the path
            result = s3Client.listObjectsV2(request);
            for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
                keys.add(objectSummary.getKey());
            }

            request.setContinuationToken(result.getNextContinuationToken());

        } while (result.isTruncated());

        return keys;
    }

    void print(final String tag, final S3ClientBuilder pkg) {

        // For any other type, no location line is logged, only the key line below.
        if(AWS.equals(s3Type)) {
            TimeLogger.log("AwsClient", "{}-{} | {} @ {}", s3Type.toUpperCase(), tag, pkg.bucket, s3Region);
        } else if(MINIO.equals(s3Type)) {
            TimeLogger.log("AwsClient", "{}-{} | {} @ {}", s3Type.toUpperCase(), tag, pkg.bucket, endpoint);
        }

        if(pkg.contentType != null) {
            TimeLogger.log("AwsClient", "{} - {}", pkg.key, pkg.contentType);
        } else {
            TimeLogger.log("AwsClient", "{}", pkg.key);
        }
    }

    S3TransferReceipt upload(final S3ClientBuilder pkg, final ObjectMetadata metadata) {
        final S3TransferReceipt receipt = new S3TransferReceipt();

        // The options persist on the shared client, so download and the other calls run with
        // whatever mode the last upload set.
        if(!accelerationBuckets.contains(MINIO)) {
            if(accelerationBuckets.contains(pkg.bucket)) {
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build());
                receipt.tags.put("acceleration", "1");
            } else {
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(false).build());
            }
        }

        try {
            // Sends the in-memory bytes. Unlike download, any failure here is reported as
            // EXCEPTION, with no separate timeout case.
            final PutObjectRequest por = new PutObjectRequest(pkg.bucket, pkg.key, new ByteArrayInputStream(pkg.data), metadata);
            s3Client.putObject(por);

            receipt.result = S3TransferReceipt.Result.SUCCESSFUL;
        } catch(Exception e) {
            receipt.result = S3TransferReceipt.Result.EXCEPTION;
            LOGGER.error("AWS#UPLOAD {}", e, e.getMessage());
        }

        return receipt;
    }
}
