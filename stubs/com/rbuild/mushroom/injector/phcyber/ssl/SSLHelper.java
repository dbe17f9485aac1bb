// Stand-in for the SSL injector library (not served by a registry): a local port forwarder that carries each
// connection over TLS, with the given SNI, to host:port. As an injector does, it takes the far end's
// certificate as it comes, since the SNI names another host than the server.
package com.rbuild.mushroom.injector.phcyber.ssl;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLHelper {

    private static ServerSocket server;

    public static synchronized void runSSL(Context context, int localPort, final String host, final int port,
                                           final String sni) throws IOException {
        stop();
        final ServerSocket listening = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
        server = listening;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket local = listening.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                forward(local, host, port, sni);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    public static synchronized void stop() throws IOException {
        if (server != null)
            server.close();
        server = null;
    }

    private static void forward(final Socket local, String host, int port, String sni) {
        // the TLS layer takes the SNI for the host it is told it reaches
        try (Socket l = local; SSLSocket remote = (SSLSocket) trustingContext().getSocketFactory()
                .createSocket(new Socket(host, port), sni, port, true)) {
            remote.startHandshake();
            final InputStream in = remote.getInputStream();
            final OutputStream out = local.getOutputStream();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pipe(in, out);
                }
            }).start();
            pipe(local.getInputStream(), remote.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static SSLContext trustingContext() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return context;
    }
}
