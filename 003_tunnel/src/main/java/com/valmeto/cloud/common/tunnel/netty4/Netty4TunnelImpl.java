/*
 * Multiplexes many TCP socket channels over one byte stream. Outbound, socket events are encoded
 * into a shared ByteArrayOutputStream as OPEN, DATA or CLOSE messages. copyTunnelStream drains
 * that buffer to the real tunnel stream. Inbound, parseIncomingTunnelMessage reads messages from a
 * DemuxInputStream and dispatches on the type byte to open outbound connections, forward payloads
 * or close sockets. All buffer writers and the drainer synchronize on this object and use
 * wait/notifyAll, so writers block while the buffer is full and wake when it is drained or the
 * tunnel closes. socketChannelMap ties each channel id to its live Netty channel.
 */
package com.valmeto.cloud.common.tunnel.netty4;

import com.valmeto.cloud.common.tunnel.ClosedTunnelException;
import com.valmeto.cloud.common.tunnel.DemuxInputStream;
import com.valmeto.cloud.common.tunnel.Tunnel;
import com.valmeto.cloud.common.tunnel.TunnelContext;
import com.valmeto.cloud.common.tunnel.TunnelLogger;
import com.valmeto.cloud.common.tunnel.TunnelUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Netty4TunnelImpl extends Tunnel implements TunnelLogger.Loggable {
	/**
	 * One configured limit serves three roles: the buffer fill level at which writers block, the
	 * largest accepted OPEN address length, and the chunk size for writing inbound payloads to
	 * sockets.
	 */
	final private static int maxByteStreamSize = getConfig().getIntProperty("Tunnel.MaxBlockSize");
	protected TunnelLogger logger;

	public long getSocketBytesSent() {
		return socketBytesSent.get();
	}

	public long getSocketBytesRecv() {
		return socketBytesRecv.get();
	}

	public long getTunnelBytesSent() {
		return tunnelBytesSent.get();
	}

	public long getTunnelBytesRecv() {
		return tunnelBytesRecv.get();
	}

	public String getHost() {
		return tunnelContext.getListener().getHost();
	}

	public int getPort() {
		return tunnelContext.getListener().getPort();
	}

	public String getUser() {
		return tunnelContext.getCredentials().getUser();
	}

	public String getPassword() {
		return tunnelContext.getCredentials().getPassword();
	}

	public void incrementSocketBytesRecv(long numberOfBytes) {
		socketBytesRecv.getAndAdd(numberOfBytes);
	}

	public void incrementSocketBytesSent(long numberOfBytes) {
		socketBytesSent.getAndAdd(numberOfBytes);
	}

	public void incrementTunnelBytesRecv(long numberOfBytes) {
		tunnelBytesRecv.getAndAdd(numberOfBytes);
	}

	public void incrementTunnelBytesSent(long numberOfBytes) {
		tunnelBytesSent.getAndAdd(numberOfBytes);
	}

	public int getNumberOfOpenSockets() {
		return socketChannelMap.size();
	}

	/**
	 * Keys are channel ids from the peer's messages or from local channel id hash codes. A missing
	 * entry means the channel is closed or was never opened, so a second close is skipped.
	 */
	protected final Map<Integer, Channel> socketChannelMap = Collections.synchronizedMap(new HashMap<Integer, Channel>());
	protected final byte[] remoteAddress;
	private boolean flush = false;
	/**
	 * The counters are atomic because event-loop threads and the tunnel reader thread update them
	 * without holding the object lock.
	 */
	private AtomicLong socketBytesSent = new AtomicLong();
	private AtomicLong socketBytesRecv = new AtomicLong();
	private AtomicLong tunnelBytesSent = new AtomicLong();
	private AtomicLong tunnelBytesRecv = new AtomicLong();
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	protected String agentId;
	protected String orgId;

	public Netty4TunnelImpl(TunnelContext tunnelContext, String level) {
		super(tunnelContext);
		this.logger = new TunnelLogger(this, tunnelContext.getCredentials().getUser() + "_" + tunnelContext.getAppName() + "_" + tunnelContext.getAppVersion(), level);
		// This listener address is sent as the payload of every OPEN message, so the peer knows
		// where to connect.
		this.remoteAddress = (tunnelContext.getListener().getHost() + ":" + tunnelContext.getListener().getPort()).getBytes(StandardCharsets.UTF_8);
		inputStream = new DemuxInputStream();
		outputStream = new ByteArrayOutputStream(getConfig().getIntProperty("Tunnel.InitBlockSize"));
	}

	public InputStream getInputStream() throws IOException {
		return inputStream;
	}

	public void copyTunnelStream(OutputStream o) throws IOException {
		copyTunnelStream(o, 0);
	}

	/**
	 * Blocks until a writer sets flush. It then moves all buffered bytes to o at once. With
	 * waitPeriod 0, wait(0) has no timeout, so only a writer's notify or close ends the wait. With
	 * a positive waitPeriod, a timeout with an empty, unflushed buffer returns without writing
	 * anything.
	 */
	public void copyTunnelStream(OutputStream o, int waitPeriod) throws IOException {
		synchronized (this) {
			ByteArrayOutputStream out = (ByteArrayOutputStream) outputStream;
			while (!flush) {
				try {
					if (state == State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					this.wait(waitPeriod);
					// The loop continues while data is buffered even if flush is still false, so a
					// timed caller returns early only when there is nothing to send.
					if (out.size() != 0 || waitPeriod == 0 || flush) {
						continue;
					} else {
						return;
					}
				} catch (InterruptedException e) {
					throw new InterruptedIOException(e.getMessage());
				}
			}

			// Clearing the buffer and then calling notifyAll wakes writers blocked at the size
			// limit, because their size check now passes.
			out.writeTo(o);
			out.reset();
			flush = false;
			notifyAll();
		}
	}

	public void openChannelThroughTunnel( final Channel channel) throws IOException {
		// The local channel's id hash code becomes the tunnel channel id, and the handler for this
		// channel must use the same number in its DATA and CLOSE messages.
		final int nettyChannelId = channel.id().hashCode();
		logger.info("Sending open channel [{}] tunnel message", nettyChannelId);
		synchronized (this) {
			ByteArrayOutputStream out = (ByteArrayOutputStream) outputStream;
			// The limit is checked only before writing. For example, with a limit of 65536 and
			// 60000 bytes buffered, a message is still appended and the buffer grows past the
			// limit; the next writer then waits for a drain.
			while (out.size() >= maxByteStreamSize) {
				try {
					if (state == State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					this.wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException(e.getMessage());
				}
			}
			out.write(TunnelMessageType.OPEN.getByteValue());
			TunnelUtils.writeInt(nettyChannelId, out);
			TunnelUtils.writeInt(remoteAddress.length, out);
			out.write(remoteAddress);
			// The channel is registered under the same lock as the OPEN write, so any CLOSE from
			// the peer finds the entry.
			socketChannelMap.put(nettyChannelId, channel);
			flush = true;
			notifyAll();
		}
	}

	/**
	 * Called for locally started closes. Removing the entry first means that when channelInactive
	 * and exceptionCaught both fire for the same channel, only one CLOSE message is sent.
	 */
	public void closeChannelThroughTunnel( final int nettyChannelId) throws IOException {
		// only channels still present in the map get a close message
		if (socketChannelMap.remove(nettyChannelId) != null) {
			logger.debug("Sending close channel [{}] tunnel message", nettyChannelId);
			closeChannelThroughTunnelHelper(nettyChannelId);	
		} else {
			logger.debug("Closing channel [{}] that does not exists", nettyChannelId);
		}
	}

	protected void closeChannelThroughTunnelHelper( final int nettyChannelId)
			throws ClosedTunnelException, InterruptedIOException, IOException {
		synchronized (this) {
			ByteArrayOutputStream out = (ByteArrayOutputStream) outputStream;
			while (out.size() >= maxByteStreamSize) {
				try {
					if (state == State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					this.wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException(e.getMessage());
				}
			}
			out.write(TunnelMessageType.CLOSE.getByteValue());
			TunnelUtils.writeInt(nettyChannelId, out);
			flush = true;
			notifyAll();
		}
	}

	/**
	 * Encodes the message as a type byte, the channel id, the payload length and then the payload
	 * bytes. This consumes msg's reader index, so the caller only has to release the buffer.
	 */
	public void writeDataThroughTunnel(int nettyChannelId, ByteBuf msg) throws IOException {
		synchronized (this) {
			ByteArrayOutputStream out = (ByteArrayOutputStream) outputStream;
			while (out.size() >= maxByteStreamSize) {
				try {
					if (state == State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					this.wait();
				} catch (InterruptedException e) {
                    throw new InterruptedIOException(e.getMessage());
				}
			}
			
			final int numBytesToSend = msg.readableBytes();
			logger.debug("Sending data tunnel message containing [{}] to channel [{}]", numBytesToSend, nettyChannelId );
			out.write(TunnelMessageType.DATA.getByteValue());
			TunnelUtils.writeInt(nettyChannelId, outputStream);
			TunnelUtils.writeInt(numBytesToSend, out);
			final int bytesToRead = msg.readableBytes();
			msg.readBytes(out, bytesToRead);
			incrementSocketBytesSent(bytesToRead);
			flush = true;
			notifyAll();
		}
	}

	/**
	 * Handles a peer OPEN by connecting to remoteHostAddress and blocking the parsing thread until
	 * the connect finishes. Later tunnel messages are read only after this one has been handled.
	 */
	protected void openChannel(final int nettyChannelId, final InetSocketAddress remoteHostAddress) {

		final Bootstrap b = new Bootstrap();
		final Netty4TunnelImpl self = this;
		b.group(getNioWorkerEventLoopGroup()).channel(NioSocketChannel.class) //
				.handler(new ChannelInitializer<Channel>() {

					@Override
					public void initChannel(Channel ch) throws Exception {
						// The inbound handler runs on the tunnel worker group, not on the NIO
						// event loop. Its blocking waits for buffer space in
						// writeDataThroughTunnel therefore do not stall socket I/O.
						ch.pipeline().addLast(getTunnelWorkerEventLoopGroup(), "Client Netty IO to Tunnel Message Handler",
								new Netty4TunnelClientChannelInboundHandler(nettyChannelId, self));
					}
				});

		// Start the client.
		final ChannelFuture connectFuture = b.connect(remoteHostAddress);
		try {
			ChannelFuture f = connectFuture.await();
			Channel outboundChannel = f.channel();
			// A failed connect is never put in the map. The peer is told with a CLOSE message, and
			// any DATA that follows for that id is skipped.
			if (f.isSuccess()) {
				socketChannelMap.put(nettyChannelId, outboundChannel);
			} else {
				sendCloseThroughTunnel(nettyChannelId);
			}
			// The future has already completed at this point, so this listener runs at once and
			// only logs the outcome.
			f.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) {
					if (future.isSuccess()) {
						logger.debug("connection [{}] to [{}] succeeded", nettyChannelId, remoteHostAddress);
					} else {
						logger.error("connection [{}] to [{}] failed", nettyChannelId, remoteHostAddress);
					}
				}
			});

		} catch (InterruptedException e) {
			// When interrupted, the connection is closed as soon as the pending connect completes
			// and the peer gets a CLOSE. The interrupt flag is then restored for the caller.
			connectFuture.addListener(ChannelFutureListener.CLOSE);
			sendCloseThroughTunnel(nettyChannelId);
			Thread.currentThread().interrupt();
		}
	}

	private void sendCloseThroughTunnel(final int nettyChannelId) {
		try {
			closeChannelThroughTunnelHelper(nettyChannelId);
		} catch (IOException e) {
			logger.error("Cannot send close for channel [{}]: [{}]", nettyChannelId, e.getMessage());
		}
	}

	/**
	 * Called for closes the peer asks for. Removing the entry first makes the later
	 * channelInactive on this channel find nothing, so no CLOSE is echoed back.
	 */
	protected void closeChannel(final int nettyChannelId) {
		Channel channel = socketChannelMap.remove(nettyChannelId);
		if (channel != null && channel.isOpen()) {
			logger.info("Close channel [{}]", nettyChannelId);
			// The empty write is queued behind any pending writes, so data already sent to the
			// socket is flushed before the CLOSE listener closes it.
			channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
		} else {
			logger.debug("Ignoring close channel since it is already closed for [{}]", nettyChannelId);
		}
	}

	/**
	 * Copies exactly currentRemainingMessage payload bytes from the tunnel input to the socket.
	 * Consuming them in every case keeps the stream aligned on the next message's type byte.
	 */
	protected void writeData(int nettyChannelId, int currentRemainingMessage) throws IOException {
		if (currentRemainingMessage < 0) {
			throw new IOException("Invalid data length [" + currentRemainingMessage + "]");
		}
		Channel currentChannel = socketChannelMap.get(nettyChannelId);
		if (currentChannel != null) {
			// Math.max keeps the chunk size at least 1, so a limit of zero still makes progress.
			// For example, 10 bytes with a chunk of 4 are written as 4, 4 and 2.
			final int chunkSize = Math.max(maxByteStreamSize, 1);
			int remaining = currentRemainingMessage;
			while (remaining > 0) {
				int toRead = Math.min(remaining, chunkSize);
				ByteBuf buf = currentChannel.alloc().buffer(toRead);
				// writeBytes returns -1 at end of stream, and that ends the loop with the unused
				// buffer released.
				int actualBytes = buf.writeBytes(inputStream, toRead);
				if (actualBytes <= 0) {
					buf.release();
					break;
				}
				int bytesToSend = buf.readableBytes();
				logger.debug("Number of bytes to write [{}], number of bytes written to buf [{}], number of readable bytes in buff [{}]", toRead, actualBytes, bytesToSend);
				currentChannel.writeAndFlush(buf); // will release the buffer
				incrementSocketBytesRecv(bytesToSend);
				remaining -= actualBytes;
			}
		} else {
			logger.warn("Cannot write to socket channel [{}], skipping [{}] bytes. Reason: [{}]", nettyChannelId, currentRemainingMessage, "Does not exist");
			// Payloads for unknown channels are read and discarded rather than left in the stream.
			inputStream.skip(currentRemainingMessage);
		}
	}

	/**
	 * Runs on one reader thread until end of stream. Each message starts with a one-byte type that
	 * selects the parser, and that parser consumes the rest of the message. An unrecognized type
	 * byte throws because the stream offset can no longer be trusted.
	 */
	public void parseIncomingTunnelMessage() throws IOException {
		while (true) {
			int b = inputStream.read();
			if (b == -1) {
				/*
				 * Tunnel session completed.
				 */
				return;
			}
			TunnelMessageType currentMessageType = byteValueToEnumMap.get(b);
			if (null == currentMessageType) {
				throw new IllegalStateException("Unknown type byte value [" + b + "]");
			} else {
				currentMessageType.parser.parse(this);
			}
		}
	}

	/**
	 * The lookup from wire byte to message type is built once from the enum's values, so adding an
	 * enum constant is enough to make it parseable.
	 */
	private static Map<Integer, TunnelMessageType> byteValueToEnumMap;
	static {
		byteValueToEnumMap = new HashMap<Integer, TunnelMessageType>();
		for (TunnelMessageType e : TunnelMessageType.values()) {
			byteValueToEnumMap.put(e.getByteValue(), e);
		}
	}

	private static interface TunnelMessageParser {
		boolean parse(Netty4TunnelImpl session) throws IOException;
	}

	enum TunnelMessageType {
		OPEN(1, new TunnelMessageParser() {
			@Override
			public boolean parse(Netty4TunnelImpl session) throws IOException {
				session.logger.debug("Parsing remote request to open a channel");
				InputStream inputStream = session.getInputStream();
				int currentChannelId = TunnelUtils.readInt(inputStream);
				int currentRemainingMessage = TunnelUtils.readInt(inputStream);
				// The length is bounded before allocation, so a corrupt or hostile header cannot
				// request a huge buffer.
				if (currentRemainingMessage < 0 || currentRemainingMessage > maxByteStreamSize) {
					throw new IOException("Invalid address length [" + currentRemainingMessage + "]");
				}

				byte[] buffer = new byte[currentRemainingMessage];
				int i = inputStream.read(buffer, 0, currentRemainingMessage);
				assert i == currentRemainingMessage;
				String sHostPort = new String(buffer);
				session.logger.debug("Opening channel [{}] to connect to [{}]", currentChannelId, sHostPort);

				// The address text is split at colons: element 0 is the host and element 1 is the
				// port. For example, "db:5432" connects to host db on port 5432.
				String[] hostPort = sHostPort.split(":");
				InetSocketAddress socketAddress = new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]));

				session.openChannel(currentChannelId, socketAddress);
				session.logger.debug("Parsing completed for remote request to open channel [{}]", currentChannelId);
				return true;
			}
		}), //
		DATA(2, new TunnelMessageParser() {
			@Override
			public boolean parse(Netty4TunnelImpl session) throws IOException {
				session.logger.debug("Parsing remote request to forward data to a channel");
				InputStream inputStream = session.getInputStream();
				// read the channel id and the data length
				int currentChannelId = TunnelUtils.readInt(inputStream);
				int currentRemainingMessage = TunnelUtils.readInt(inputStream);
				session.logger.debug("Forward [{}] bytes to a channel [{}]", currentRemainingMessage, currentChannelId);
				session.writeData(currentChannelId, currentRemainingMessage);
				session.logger.debug("Parsing completed for remote request to forward data to channel [{}]", currentChannelId);
				return true;
			}
		}), //
		CLOSE(3, new TunnelMessageParser() {
			@Override
			public boolean parse(Netty4TunnelImpl session) throws IOException {
				session.logger.debug("Parsing remote request to close a channel");
				InputStream inputStream = session.getInputStream();
				int channelId = TunnelUtils.readInt(inputStream);
				session.logger.debug("Received remote request to disconnect channel [{}]", channelId);
				session.closeChannel(channelId);
				session.logger.debug("Parsing completed for remote request to disconnect channel");
				return true;
			}
		});

		private final TunnelMessageParser parser;
		private final int byteValue;

		public int getByteValue() {
			return byteValue;
		}

		private TunnelMessageType(int byteValue, TunnelMessageParser parser) {
			this.parser = parser;
			this.byteValue = byteValue;
		}
	}

	@Override
	public void close() throws IOException {
		close(0L);
	}

	@Override
	public void close(long waitPeriod) throws IOException {
		// Setting the closed state under the lock and notifying wakes every blocked writer and
		// drainer. Each then throws ClosedTunnelException on its next state check.
		synchronized (this) {
			state = State.closed;
			notifyAll();
		}
	}

	protected abstract NioEventLoopGroup getNioWorkerEventLoopGroup();
	protected abstract EventExecutorGroup getTunnelWorkerEventLoopGroup();

	/**
	 * Equality and hash depend only on tunnelContext, so two tunnel objects built from equal
	 * contexts are treated as the same tunnel in hashed collections.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tunnelContext == null) ? 0 : tunnelContext.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof Netty4TunnelImpl))
			return false;

		Netty4TunnelImpl other = (Netty4TunnelImpl) o;
		return tunnelContext.equals(other.tunnelContext);
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

}
