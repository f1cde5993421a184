/*
 * Sets up one S3 transfer in chained steps. getInstance wraps an AwsClient built from a settings
 * map; setBucket and a setUploader overload then choose the target and the payload, and doUpload
 * checks them before handing off to AwsClient.upload with content metadata. Each setter returns
 * the same builder, and the fields keep their values between calls, so each setUploader overload
 * clears the payload of the other. init builds the SDK client with its own TLS socket factory and
 * then either a path-style custom endpoint or a region.
 */
package com.ralrevan.camera;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.whitecryption.jcp.generated.scp;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class S3ClientBuilder {
    final static String AWS_T_TAG = null;

    private final static int DEFAULT_TIMEOUT_MS = 0;

    private AwsClient awsClient; // shared among all methods
    String key, bucket, contentType;
    byte[] data;
    File file;

    static S3ClientBuilder getInstance(final Map<String, Object> argMap) {
        // Each call makes a new builder with its own AwsClient, so nothing is shared between
        // instances.
        return new S3ClientBuilder(argMap);
    }

    private S3ClientBuilder(final Map<String, Object> argMap) {
        awsClient = new AwsClient(argMap);
        // instance is what the setters return, so a chain keeps working on this same object.
        instance = this;
    }

    // downloader
    S3ClientBuilder setBucket(final String bucket) {
        this.bucket = bucket;
        return instance;
    }

    native S3ClientBuilder setDownloader(final String key);

    native S3TransferReceipt doDownload();

    S3ClientBuilder setUploader(final String key, final File file) {
        this.key = key;
        this.file = file;
        // Clearing data makes doUpload read the file instead of reusing bytes from an earlier
        // setUploader call.
        this.data = null;
        // The content type comes from the file's name, so file must be non-null here; this line
        // runs before validateUpload.
        this.contentType = FileExt.getContentType(file.getName());
        return instance;
    }

    // upload
    S3ClientBuilder setUploader(final String key, final String contentType, final byte[] data) {
        this.key = key;
        // With file cleared, validateUpload and doUpload rely on these bytes alone.
        this.file = null;
        this.data = data;
        this.contentType = contentType;
        return instance;
    }

    // upload
    S3TransferReceipt doUpload() {
        final S3TransferReceipt.Result result = validateUpload();
        if (result != S3TransferReceipt.Result.STARTED) {
            return new S3TransferReceipt(result);
        }
        if (data == null) {
            // The file is read only now, after validateUpload has confirmed it is a regular file.
            data = IOUtils.getDataFromFile(file);
        }
        final ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(contentType);
        // The declared length is the exact byte count of the payload that is sent.
        metadata.setContentLength(data.length);
        awsClient.print("UPLOAD", this);
        return awsClient.upload(this, metadata);
    }

    native S3TransferReceipt.Result exists(final String key);

    native S3TransferReceipt.Result isModified(final File file, final String key);

    native List<String> list(String prefix);

    /**
     * Builds the client from the settings: s3Type ("aws" or "minio"), s3Region, s3Endpoint (a
     * minio server's address), s3AccessKey and s3SecretKey. A "minio" client is addressed by
     * path and never accelerated.
     */
    static AmazonS3Client init(final AwsClient client, final Map<String, Object> argMap) {
        client.s3Type = (String) argMap.get("s3Type");
        client.s3Region = (String) argMap.get("s3Region");
        client.endpoint = (String) argMap.get("s3Endpoint");

        final ClientConfiguration configuration = new ClientConfiguration();
        configuration.getApacheHttpClientConfig().setSslSocketFactory(new TlsSocketFactory());
        final AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(
                (String) argMap.get("s3AccessKey"), (String) argMap.get("s3SecretKey")), configuration);
        // The constant is the receiver of equals, so a missing s3Type takes the else branch
        // instead of throwing.
        if (AwsClient.MINIO.equals(client.s3Type)) {
            client.accelerationBuckets.add(AwsClient.MINIO);
            s3Client.setEndpoint(client.endpoint);
            // Path-style access puts the bucket in the URL path rather than in the host name.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        } else if (client.s3Region != null) {
            // Regions.fromName throws IllegalArgumentException for an unknown name. With no region
            // set, the SDK's default stays.
            s3Client.setRegion(Region.getRegion(Regions.fromName(client.s3Region)));
        }
        return s3Client;
    }

    private S3TransferReceipt.Result validate() {
        // The checks run in a fixed order (client, bucket, key), and the first failure is the one
        // reported. STARTED here only means every check passed.
        if (awsClient == null) {
            return S3TransferReceipt.Result.INVALID_CLIENT;
        }
        if (bucket == null || bucket.isEmpty()) {
            return S3TransferReceipt.Result.ERROR_MISSING_BUCKET;
        }
        if (key == null || key.isEmpty()) {
            return S3TransferReceipt.Result.ERROR_MISSING_KEY;
        }
        return S3TransferReceipt.Result.STARTED;
    }

    private native S3TransferReceipt.Result validateHasModified();

    private S3TransferReceipt.Result validateUpload() {
        final S3TransferReceipt.Result result = validate();
        if (result != S3TransferReceipt.Result.STARTED) {
            return result;
        }
        // Bytes take precedence: a file is required, and must be a regular file, only when no data
        // was given.
        if (data == null && (file == null || !file.isFile())) {
            return S3TransferReceipt.Result.INVALID_UPLOAD;
        }
        if (contentType == null) {
            return S3TransferReceipt.Result.ERROR_MISSING_CONTENT_TYPE;
        }
        return S3TransferReceipt.Result.STARTED;
    }


    private S3ClientBuilder instance;

    /**
     * TLS for the client from the platform's own SSL socket factory and host name check: Android
     * keeps older org.apache.http.conn.ssl classes of its own, which the client library's default
     * factory cannot load with.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(final HttpContext context) {
            // A plain unconnected socket; connectSocket connects it and then wraps it in TLS.
            return new Socket();
        }

        @Override
        public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host, final InetSocketAddress remoteAddress,
                                    final InetSocketAddress localAddress, final HttpContext context) throws IOException {
            // The socket passed in is reused if there is one; otherwise a fresh one is made.
            final Socket plain = socket == null ? createSocket(context) : socket;
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            // The wrapper is given the target's host name, which is what the certificate is
            // checked against after the handshake.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(final Socket socket, final String target, final int port, final HttpContext context) throws IOException {
            // autoClose true means closing the TLS socket also closes the plain socket under it.
            final SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            // The handshake runs first so the session holds the peer certificate that the host
            // name check reads.
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                // The socket is closed before the exception, so a failed check does not leave a
                // connection open.
                ssl.close();
                throw new SSLPeerUnverifiedException("host name does not match the certificate: " + target);
            }
            return ssl;
        }
    }

    static void __scpClassInit() {}

    static {
        scp.initialize();
        __scpClassInit();
    }
}
