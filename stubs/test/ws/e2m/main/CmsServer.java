// Stand-in for the CMS at https://cms.example/, which can't be reached here: it serves the files
// of the folder it is given, 404 for any other path, over HTTPS on loopback. While it runs, the
// JVM's https.proxyHost and https.proxyPort name it: it answers CONNECT, then speaks TLS with a
// certificate for cms.example that HttpsURLConnection's default socket factory is set to trust.
package ws.e2m.main;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class CmsServer extends Dispatcher implements Closeable {
    private final File folder;
    private final MockWebServer server = new MockWebServer();

    public CmsServer(File folder) throws IOException {
        this.folder = folder;
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("cms.example").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** Every connection starts with CONNECT, after which TLS begins. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        if (request.getMethod().equals("CONNECT")) {
            return peek();
        }
        File file = new File(folder, request.getRequestUrl().encodedPath());
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }
}
