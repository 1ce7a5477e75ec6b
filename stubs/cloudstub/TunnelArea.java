/*
 * Tunnel area of the cloud stand-in (not the real tunnel server): the channel endpoints through which
 * the agent carries TCP connections to an app's listener. For each open tunnel the stand-in listens on
 * a port of its own on 127.0.0.1 (logged as an event); each connection made to that port becomes a
 * channel of the tunnel, carried to the agent and on to the app's listener.
 *
 *   POST <pod>/channel/tunnel/<ver>/init     form appName, appVersion, user, pass, level, listenerName,
 *                                            listenerHost, port, poll, timeout; an auth header
 *                                            (Authorization or IDS-SESSION-ID)  -> Set-Cookie: id=<tunnelId>
 *   POST .../send      gzip body of frames from the agent                          -> 200
 *   POST .../receive   long poll of at most `poll` ms -> 200 with header x-infa-cloud-data-block and a gzip
 *                      body of whole frames, or 200 without that header when nothing came
 *   POST .../deinit    closes the tunnel, its port and its connections
 *   GET  <pod>/runtime/api/agent/v1/channel/netty4apps   the apps that use the 3.0 (Netty 4) endpoint, as a JSON
 *                      string: -Dcloudstub.netty4apps, comma-separated; empty (the default) means every app
 * Frames: OPEN=1 [chanId][len][host:port], DATA=2 [chanId][len][bytes], CLOSE=3 [chanId]; each int is
 * 4 bytes, big-endian. A tunnel is named by the id cookie; an unknown one answers 404.
 */
package cloudstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;

final class TunnelArea {

    static final int OPEN = 1;
    static final int DATA = 2;
    static final int CLOSE = 3;

    private final CloudStandIn cloud;
    private final Map<String, OpenTunnel> tunnels = new ConcurrentHashMap<>();

    private TunnelArea(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        TunnelArea area = new TunnelArea(cloud);
        String base = ".*/channel/tunnel/([^/]+)";
        cloud.route("POST", base + "/init", area::init);
        cloud.route("POST", base + "/send", area::send);
        cloud.route("POST", base + "/receive", area::receive);
        cloud.route("POST", base + "/deinit", area::deinit);
        cloud.route("GET", ".*/api/agent/v1/channel/netty4apps", area::netty4Apps);
    }

    /** One tunnel: the agent's side is the frame queue for /receive, the user's side a server socket. */
    private final class OpenTunnel {
        final String id = UUID.randomUUID().toString();
        final String name;
        final String endpoint;
        final String target;
        final long poll;
        final ServerSocket server;
        final Map<Integer, Socket> channels = new ConcurrentHashMap<>();
        final AtomicInteger nextChannel = new AtomicInteger();
        final AtomicLong blocks = new AtomicLong();
        /** Frames for the agent, guarded by this. */
        final ByteArrayOutputStream toAgent = new ByteArrayOutputStream();
        volatile boolean closed;

        OpenTunnel(String name, String endpoint, String target, long poll) throws IOException {
            this.name = name;
            this.endpoint = endpoint;
            this.target = target;
            this.poll = poll;
            this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        }

        synchronized void queue(int type, int channel, byte[] data, int length) {
            try {
                DataOutputStream out = new DataOutputStream(toAgent);
                out.write(type);
                out.writeInt(channel);
                if (data != null) {
                    out.writeInt(length);
                    out.write(data, 0, length);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            notifyAll();
        }

        /** Waits up to poll ms for frames and takes them all; null when none came. */
        synchronized byte[] take() throws InterruptedException {
            long end = System.currentTimeMillis() + poll;
            long left;
            while (toAgent.size() == 0 && !closed && (left = end - System.currentTimeMillis()) > 0) {
                wait(left);
            }
            if (toAgent.size() == 0) {
                return null;
            }
            byte[] frames = toAgent.toByteArray();
            toAgent.reset();
            return frames;
        }

        void accept() {
            while (!closed) {
                try {
                    Socket socket = server.accept();
                    int channel = nextChannel.incrementAndGet();
                    channels.put(channel, socket);
                    byte[] address = target.getBytes(StandardCharsets.UTF_8);
                    queue(OPEN, channel, address, address.length);
                    cloud.event("tunnel " + name + ": channel " + channel + " opened from " + socket.getRemoteSocketAddress());
                    Thread reader = new Thread(() -> carry(channel, socket), "tunnel-channel-" + channel);
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    if (!closed) {
                        cloud.event("tunnel " + name + ": accept failed: " + e);
                    }
                    return;
                }
            }
        }

        /** What the user's side sends goes to the agent as DATA; its end as CLOSE. */
        void carry(int channel, Socket socket) {
            byte[] buffer = new byte[16384];
            try (InputStream in = socket.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    queue(DATA, channel, buffer, n);
                }
            } catch (IOException e) {
                // the socket was closed on our side or reset by the peer: the channel ends either way
            }
            if (channels.remove(channel) != null && !closed) {
                queue(CLOSE, channel, null, 0);
                cloud.event("tunnel " + name + ": channel " + channel + " closed by the client");
            }
            quietly(socket);
        }

        /** Frames from the agent: DATA goes to the channel's socket, CLOSE ends it. */
        void fromAgent(byte[] frames) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frames));
            int type;
            while ((type = in.read()) != -1) {
                int channel = in.readInt();
                Socket socket = channels.get(channel);
                switch (type) {
                case DATA:
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (socket == null) {
                        cloud.event("tunnel " + name + ": " + data.length + " bytes for unknown channel " + channel + " dropped");
                    } else {
                        try {
                            socket.getOutputStream().write(data);
                        } catch (IOException e) {
                            cloud.event("tunnel " + name + ": channel " + channel + " write failed: " + e);
                        }
                    }
                    break;
                case CLOSE:
                    if (channels.remove(channel) != null) {
                        cloud.event("tunnel " + name + ": channel " + channel + " closed by the app");
                        quietly(socket);
                    }
                    break;
                case OPEN:
                    byte[] address = new byte[in.readInt()];
                    in.readFully(address);
                    cloud.event("tunnel " + name + ": OPEN from the agent (channel " + channel + " to "
                            + new String(address, StandardCharsets.UTF_8) + ") ignored");
                    break;
                default:
                    throw new IOException("unknown frame type " + type);
                }
            }
        }

        void close() {
            closed = true;
            quietly(server);
            channels.values().forEach(TunnelArea::quietly);
            channels.clear();
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private static boolean signedIn(Request r) {
        String auth = r.header("Authorization") != null ? r.header("Authorization") : r.header("IDS-SESSION-ID");
        return auth != null && !auth.isBlank();
    }

    /** The apps carried by the Netty 4 endpoint: -Dcloudstub.netty4apps (comma-separated; empty, the default, is every app). */
    private Response netty4Apps(Request r) throws IOException {
        if (!signedIn(r)) {
            return Response.text(401, "no session or token");
        }
        return Response.json(200, System.getProperty("cloudstub.netty4apps", ""));
    }

    private Response init(Request r) throws IOException {
        if (!signedIn(r)) {
            return Response.text(401, "no session or token");
        }
        Map<String, String> form = r.form();
        String user = form.getOrDefault("user", "");
        String host = form.getOrDefault("listenerHost", "");
        String port = form.getOrDefault("port", "");
        if (user.isEmpty() || host.isEmpty() || !port.matches("\\d+")) {
            return Response.text(400, "user, listenerHost and port are needed");
        }
        long poll = form.getOrDefault("poll", "").matches("\\d+") ? Long.parseLong(form.get("poll")) : 30000;
        String name = form.get("appName") + "_" + form.get("appVersion") + "/" + form.get("listenerName");
        OpenTunnel tunnel = new OpenTunnel(name, r.group(1), host + ":" + port, poll);
        tunnels.put(tunnel.id, tunnel);
        Thread acceptor = new Thread(tunnel::accept, "tunnel-accept-" + tunnel.id);
        acceptor.setDaemon(true);
        acceptor.start();
        cloud.event("tunnel " + name + " open (endpoint " + tunnel.endpoint + ", agent user " + user + "): connect to 127.0.0.1:"
                + tunnel.server.getLocalPort() + " to reach " + tunnel.target);
        return Response.text(200, "").header("Set-Cookie", "id=" + tunnel.id + "; Path=/");
    }

    private OpenTunnel tunnel(Request r) {
        String cookie = r.header("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("id")) {
                    return tunnels.get(kv[1]);
                }
            }
        }
        return null;
    }

    private Response send(Request r) throws IOException {
        OpenTunnel tunnel = tunnel(r);
        if (tunnel == null) {
            return Response.text(404, "no such tunnel");
        }
        byte[] frames;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(r.body))) {
            frames = in.readAllBytes();
        }
        try {
            tunnel.fromAgent(frames);
        } catch (EOFException e) {
            return Response.text(400, "the block ends inside a frame");
        }
        return Response.text(200, "");
    }

    private Response receive(Request r) throws Exception {
        OpenTunnel tunnel = tunnel(r);
        if (tunnel == null) {
            return Response.text(404, "no such tunnel");
        }
        byte[] frames = tunnel.take();
        if (frames == null) {
            return Response.text(200, "");
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(frames);
        }
        return new Response(200, gz.toByteArray(), "application/octet-stream")
                .header("Content-Encoding", "gzip")
                .header("x-infa-cloud-data-block", Long.toString(tunnel.blocks.incrementAndGet()));
    }

    private Response deinit(Request r) {
        OpenTunnel tunnel = tunnel(r);
        if (tunnel == null) {
            return Response.text(404, "no such tunnel");
        }
        tunnels.remove(tunnel.id);
        tunnel.close();
        cloud.event("tunnel " + tunnel.name + " (endpoint " + tunnel.endpoint + ") closed by the agent");
        return Response.text(200, "");
    }

    private static void quietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // closing anyway
        }
    }
}
