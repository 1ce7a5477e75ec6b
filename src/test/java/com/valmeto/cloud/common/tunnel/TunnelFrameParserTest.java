/*
 * Drives the receive path of both tunnel client engines without any server. Frames are written
 * into a byte block and handed to the client's DemuxInputStream, then parseIncomingTunnelMessage()
 * is called. A loopback ServerSocket plays the application the agent connects to. Replies are
 * drained with copyTunnelStream and decoded by the same layout frame() writes: a type byte, a
 * 4-byte channel and an optional length-prefixed payload. Type 1 carries an address and opens a
 * channel, type 2 carries data, and type 3 has no payload and closes.
 */
package com.valmeto.cloud.common.tunnel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valmeto.cloud.common.tunnel.impls.AgentCredentialsImpl;
import com.valmeto.cloud.common.tunnel.impls.TunnelListenerImpl;
import com.valmeto.saas.tunnel.client.TunnelClientHttp4Impl;
import com.valmeto.saas.tunnel.netty4.client.Netty4TunnelClientImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent's side of the frame format, as each engine's receiver feeds it: a frame that arrives in
 * pieces, frames for a channel the agent doesn't hold, a block cut inside a frame, and an open the
 * agent cannot connect.
 */
class TunnelFrameParserTest {

    /**
     * Parse and Copy take each engine's methods as method references, so check() runs unchanged
     * against both client classes.
     */
    interface Parse {
        void run() throws IOException;
    }

    interface Copy {
        void to(OutputStream out, int waitMillis) throws IOException;
    }

    @BeforeAll
    static void config() {
        // A default TunnelConfig is installed once, before any client is constructed.
        Tunnel.setConfig(new TunnelConfig());
    }

    private static TunnelContext context(int appPort) {
        return TunnelContext.builder().setAppName("echo-app").setAppVersion("1.0")
                .setListener(new TunnelListenerImpl("ECHO_PORT", "127.0.0.1", appPort))
                .setCredentials(new AgentCredentialsImpl("agent-1", "secret")).build();
    }

    @Test
    void netty3Engine() throws Exception {
        try (ServerSocket app = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            TunnelClientHttp4Impl t = new TunnelClientHttp4Impl("http://127.0.0.1:1/channel/tunnel/2.0",
                    context(app.getLocalPort()), "INFO", 300, List::of, "org-1", "agent-1");
            // The cast relies on getInputStream() returning a DemuxInputStream; its setStream is
            // how the tests feed bytes in.
            check(app, (DemuxInputStream) t.getInputStream(), t::parseIncomingTunnelMessage, t::copyTunnelStream);
        }
    }

    @Test
    void netty4Engine() throws Exception {
        try (ServerSocket app = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Netty4TunnelClientImpl t = new Netty4TunnelClientImpl("http://127.0.0.1:1/channel/tunnel/3.0",
                    context(app.getLocalPort()), "INFO", 300, List::of, "org-1", "agent-1");
            check(app, (DemuxInputStream) t.getInputStream(), t::parseIncomingTunnelMessage, t::copyTunnelStream);
        }
    }

    @Test
    void netty4EngineClosesAChannelItCannotConnect() throws Exception {
        int port;
        // The socket only reserves a free port and is closed at once, so a later connect to that
        // port is refused.
        try (ServerSocket gone = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            port = gone.getLocalPort();
        }
        Netty4TunnelClientImpl t = new Netty4TunnelClientImpl("http://127.0.0.1:1/channel/tunnel/3.0",
                context(port), "INFO", 300, List::of, "org-1", "agent-1");
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        // An open to the dead port, then data for the same channel; the data frame for a channel
        // that failed to open must not make parsing throw.
        frame(block, 1, 7, ("127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8));
        frame(block, 2, 7, "hello".getBytes(StandardCharsets.UTF_8));
        ((DemuxInputStream) t.getInputStream()).setStream(new ByteArrayInputStream(block.toByteArray()));
        t.parseIncomingTunnelMessage();

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        t.copyTunnelStream(sent, 10_000);
        DataInputStream frames = new DataInputStream(new ByteArrayInputStream(sent.toByteArray()));
        // The first frame sent back is type 3 for channel 7, the close the agent answers with when
        // it cannot connect.
        assertEquals(3, frames.read());
        assertEquals(7, frames.readInt());
    }

    private static void check(ServerSocket app, DemuxInputStream in, Parse parse, Copy copy) throws Exception {
        // With a 5-digit port the address is 15 bytes, so the open frame is 1 + 4 + 4 + 15 = 24
        // bytes.
        byte[] address = ("127.0.0.1:" + app.getLocalPort()).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        frame(block, 1, 7, address);
        // Channel 99 was never opened, so its data and its close must both be passed over without
        // reaching the app.
        frame(block, 2, 99, "not for the app".getBytes(StandardCharsets.UTF_8));
        frame(block, 3, 99, null);
        frame(block, 2, 7, "hello".getBytes(StandardCharsets.UTF_8));
        // the body comes a byte at a time, as a slow network may hand it over
        in.setStream(new FilterInputStream(new ByteArrayInputStream(block.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every bulk read at one byte, so each int field and each payload has to be
                // assembled across several reads.
                return super.read(b, off, Math.min(len, 1));
            }
        });
        parse.run();

        try (Socket appSide = app.accept()) {
            appSide.setSoTimeout(10_000);
            // Exactly "hello" arrives; if the channel 99 data were routed to the app, "not f"
            // would be read here first.
            assertEquals("hello", new String(appSide.getInputStream().readNBytes(5), StandardCharsets.UTF_8));

            // what the app answers goes back on its channel
            appSide.getOutputStream().write("world".getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            copy.to(sent, 10_000);
            DataInputStream frames = new DataInputStream(new ByteArrayInputStream(sent.toByteArray()));
            // The reply follows the same layout: type 2, channel 7, then a 4-byte length and
            // "world".
            assertEquals(2, frames.read());
            assertEquals(7, frames.readInt());
            assertArrayEquals("world".getBytes(StandardCharsets.UTF_8), frames.readNBytes(frames.readInt()));

            // a block cut inside a frame is an error, not a frame
            in.setStream(new ByteArrayInputStream(new byte[] {2, 0, 0}));
            assertThrows(EOFException.class, parse::run);

            ByteArrayOutputStream close = new ByteArrayOutputStream();
            // A close frame is 5 bytes, type and channel with no length; once it is parsed, the
            // app's read must return -1 because the agent closed its connection.
            frame(close, 3, 7, null);
            in.setStream(new ByteArrayInputStream(close.toByteArray()));
            parse.run();
            assertEquals(-1, appSide.getInputStream().read());
        }
    }

    /**
     * A new DataOutputStream per call is harmless here because it adds no buffering and writes
     * straight into block; "hello" on channel 7 takes 1 + 4 + 4 + 5 = 14 bytes.
     */
    private static void frame(ByteArrayOutputStream block, int type, int channel, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(block);
        out.write(type);
        out.writeInt(channel);
        if (data != null) {
            out.writeInt(data.length);
            out.write(data);
        }
    }
}
