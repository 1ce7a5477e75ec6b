package com.valmeto.cloud.common.tunnel;

import com.valmeto.runtime.common.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.ClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * Implements the I/O tunnel.
 */

public abstract class TunnelImpl2 extends Tunnel implements TunnelLogger.Loggable
{
	
	
	private static final int maxByteStreamSize = getConfig().getIntProperty("Tunnel.MaxBlockSize");


	/** The logger for the tunnel */
	protected TunnelLogger logger;

	protected final Map<Integer, Channel> socketChannelMap = Collections.synchronizedMap(new HashMap<Integer, Channel>());

	protected ChannelGroup openChannels = new DefaultChannelGroup();
	protected final byte[] remoteAddress;
	/**
	 * If set to true, any reader of the buffer queue will be notified to flush the contents.
	 */
	private boolean flush = false;

	/**
	 * Executor service used by {@link #nettyClientSocketFactory}
	 */
	protected final ExecutorService cacheThreadPool;

	/**
	 * {@link ClientSocketChannelFactory} used for all the physical socket connections
	 */
	protected final ClientSocketChannelFactory nettyClientSocketFactory;

	// Statistics
	private AtomicLong socketBytesSent = new AtomicLong();
	
	private AtomicLong socketBytesRecv = new AtomicLong();
	private AtomicLong tunnelBytesSent = new AtomicLong();
	private AtomicLong tunnelBytesRecv = new AtomicLong();

	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	protected String agentId;
	protected String orgId;
	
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

	private class ClientSocketConnectionHandler extends SimpleChannelHandler {
        private final int channelId;

        private boolean isConnected;

        private List<MessageEvent> queuedWriteEvents;

        private ClientSocketConnectionHandler(int channelId) {
            this.channelId = channelId;
            this.isConnected = false;
            this.queuedWriteEvents = new LinkedList<MessageEvent>();
        }

        @Override
        public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            logger.debug("Attempt to make a connection for [{}]", channelId);
            openChannels.add(e.getChannel());
            super.channelOpen(ctx, e);
        }


        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {

            synchronized (this) {
                // set the flag to connected and notify any queued writes about it
                logger.debug("Remote connection [{}] completed successfully", channelId);
                isConnected = true;

                // let pending requests go thru now
                for (MessageEvent message : queuedWriteEvents) {
                    ctx.sendDownstream(message);
                }

                // remove connection specific handler
                ctx.getPipeline().remove(this);
            }
        }

        @Override
        public void writeRequested(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

            synchronized (this) {
                // may be a race condition here, so lock on the connection handler
                if (!isConnected) {
                    // we still haven't connected to the remote host, queue this write request until we make the
                    // connection
                    logger.debug("Queue write event for remote connection [{}] while connection is being established", channelId);
                    queuedWriteEvents.add(e);
                } else {
                    // connected successfully, send the data downstream
                    super.writeRequested(ctx, e);
                }
            }
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            logger.debug("Connection failed for [{}]", channelId);

            super.channelClosed(ctx, e);
        }

    }

    private class ClientSocketChannelHandler extends SimpleChannelUpstreamHandler {
        private final int channelId;

        private AtomicBoolean closed;

        private ClientSocketChannelHandler(int channelId) {
            this.channelId = channelId;
            this.closed = new AtomicBoolean(false);
        }

        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

            // forward the data through the tunnel to the remote caller
            logger.debug("Received socket client IO notification to forward to [{}]  bytes to remote channel [{}]",
            		((ChannelBuffer)e.getMessage()).readableBytes(), channelId);

            writeDataThroughTunnel(channelId, e);
        }

        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
            try {
                logger.debug("Received socket client IO notification to close channel [{}]", channelId);

                if (!closed.getAndSet(true)) {
                    closeChannelThroughTunnel(channelId);
                }
            } catch (IOException io) {
                logger.error("Failed to close remote peer channel [" + channelId + "] due to the tunnel error ["
                        + io.getMessage() + "]");
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            Throwable t = e.getCause();
            if (t instanceof InterruptedIOException || t instanceof ClosedTunnelException) {
                // nothing to do
                return;
            }
            try {
                if (!closed.getAndSet(true)) {
                    closeChannelThroughTunnel(channelId);
                    return;
                }
            } catch (IOException io) {
                String err = (io.getMessage() != null) ? io.getMessage() : io.toString();
                logger.error("Failed to close remote peer channel [" + channelId + "] due to the tunnel error ["
                        + err + "]");
                return;
            } finally {
                String err = (t.getMessage() != null) ? t.getMessage() : t.toString();
                logger.error("Closing remote peer channel [" + channelId + "] due to the error [" + err	+ "]");
                e.getChannel().close();
            }
        }
    }
	private interface TunnelMessageParser {
		boolean parse(TunnelImpl2 session) throws IOException;
	}
	public TunnelImpl2(TunnelContext tunnelContext, String logLevel) {
		super(tunnelContext);
		this.logger = new TunnelLogger(this, tunnelContext.getCredentials().getUser()+"_"+tunnelContext.getAppName()+"_"+tunnelContext.getAppVersion(), logLevel);
		remoteAddress = (tunnelContext.getListener().getHost() + ":" + tunnelContext.getListener().getPort()).getBytes(StandardCharsets.UTF_8);
		inputStream = new DemuxInputStream();
		outputStream = new ByteArrayOutputStream(getConfig().getIntProperty("Tunnel.InitBlockSize"));
		cacheThreadPool = Executors.newCachedThreadPool(ThreadUtil.createThreadFactory("tunnel-" + tunnelContext.getCredentials().getUser())) ;
		nettyClientSocketFactory = new NioClientSocketChannelFactory(cacheThreadPool, cacheThreadPool);
    }
	
	public InputStream getInputStream() throws IOException {
		return inputStream;
	}
	/**
	 * Copy the stream of I/O bytes to be tunneled from this TunnelBase object to the specified output stream, which it
	 * blocks on waiting for I/O.
	 * 
	 * @param o - Write I/O to this stream
	 * @throws IOException
	 */
	public void copyTunnelStream(OutputStream o) throws IOException {
		copyTunnelStream(o,0);
	}
	public void copyTunnelStream(OutputStream o, int waitPeriod) throws IOException {
		synchronized (this) {
			ByteArrayOutputStream out = (ByteArrayOutputStream)outputStream;
			while (!flush) {
				try {
					if (state == Tunnel.State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					wait(waitPeriod);
					if(out.size() != 0 || waitPeriod == 0 || flush){
						continue;
					}else{
						return;
					}
				} catch (InterruptedException e) {
					throw new InterruptedIOException(e.getMessage());
				}
			}

			out.writeTo(o);
			out.reset();
			flush = false;
			notifyAll();
		}
	}

	/**
	 * Make a channel though message over the tunnel
	 * @param channel
	 * @throws IOException
	 */
	protected void openChannelThroughTunnel(Channel channel) throws IOException {

		logger.info("Sending open channel [{}] tunnel message", channel.getId());
		synchronized (this) {
			ByteArrayOutputStream out = (ByteArrayOutputStream)outputStream;
			while (out.size() >= maxByteStreamSize) {
				try {
					if (state == Tunnel.State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException(e.getMessage());
				}
			}

	        out.write(TunnelMessageType.OPEN.getByteValue());

	        // Format: Channel Id + Length of target host and port + target host and port string
	        TunnelUtils.writeInt(channel.getId(), out);
			TunnelUtils.writeInt(remoteAddress.length, out);
			out.write(remoteAddress);
			// register channel in the map
			socketChannelMap.put(channel.getId(), channel);
			flush = true;
			notifyAll();
	 	}
    }
	
    protected void closeChannelThroughTunnel(int channelId) throws IOException {
        // get and remove the channel from list of open channels
        if( socketChannelMap.remove(channelId) != null ) {
	        logger.debug("Sending close channel [{}] tunnel message", channelId);
	
	        // channel was open, but has been removed, send close over tunnel
	        closeChannelThroughTunnelHelper(channelId);
        }
    }
	/**
	 * Close a channel though the tunnel
	 * @param channelId
	 * @throws IOException
	 */
	protected void closeChannelThroughTunnelHelper(int channelId) throws ClosedTunnelException, InterruptedIOException, IOException {

		synchronized (this) {
	        ByteArrayOutputStream out = (ByteArrayOutputStream)outputStream;
			while (out.size() >= maxByteStreamSize) {
				try {
					if (state == Tunnel.State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException(e.getMessage());
				}
			}

			out.write(TunnelMessageType.CLOSE.getByteValue());

	        // Format: Channel Id
			TunnelUtils.writeInt(channelId, out);

			flush = true;
			notifyAll();
		}
	}
	/**
	 * Write data through the tunnel to the peer host
	 * @param channelId
	 * @param message
	 * @throws IOException
	 */
	protected void writeDataThroughTunnel(int channelId, MessageEvent message) throws IOException {

		synchronized (this) {
			ByteArrayOutputStream out = (ByteArrayOutputStream)outputStream;
			while (out.size() >= maxByteStreamSize) {
				try {
					if (state == Tunnel.State.closed) {
						throw new ClosedTunnelException("Tunnel is closed.");
					}
					wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException(e.getMessage());
				}
			}
	
	        ChannelBuffer msg = (ChannelBuffer)message.getMessage();
			int numBytesToSend = msg.readableBytes();

			logger.debug("Sending data tunnel message containing [{}] to channel [{}]", numBytesToSend, channelId);

	        // write the type
	        out.write(TunnelMessageType.DATA.getByteValue());

			// write the channel id, length and actual data
	        // Format: Channel Id  + Length of bytes to be sent + the data
			TunnelUtils.writeInt(channelId, outputStream);
			TunnelUtils.writeInt(numBytesToSend, out);
			
			int bytesToRead = msg.readableBytes();
			msg.readBytes(out, bytesToRead);
			incrementSocketBytesSent(bytesToRead);
			
			flush = true;
			notifyAll();
		}
	}	
	
	/**
	 * Make a client connection to the remote host for the given channel
	 * @param channelId
	 * @param remoteHostAddress
	 */
	protected void openChannel(int channelId, InetSocketAddress remoteHostAddress) {

        ChannelFuture channelFuture;
        ClientBootstrap  nettyClientBootstrap = new ClientBootstrap(this.nettyClientSocketFactory);
        nettyClientBootstrap.getPipeline().addLast("client connection socket handler", new ClientSocketConnectionHandler(channelId));
        nettyClientBootstrap.getPipeline().addLast("client socket handler", new ClientSocketChannelHandler(channelId));
        channelFuture = nettyClientBootstrap.connect(remoteHostAddress);
        socketChannelMap.put(channelId, channelFuture.getChannel());
    }

	/**
     *
     * Close the channel and remove it from the channel list. The caller must check if the channel id exists in the channel list
     * before calling this function.
     *
     */
    protected void closeChannel(int channelId) {
        // get and remove the channel from list of open channels

        Channel channel = socketChannelMap.remove(channelId);
        // flush all pending writes and close the channel
        if (channel == null || !channel.isOpen()) {
            logger.debug("Ignoring close channel since it is already closed for [" + channelId + "]");
            return;
        }
        channel.write(ChannelBuffers.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
    }

    /**
    *
    * Write through a client socket. The caller is responsible for checking if the connection exists.
    *
    */
    protected void writeData(int channelId, ChannelBuffer buffer) {
        Channel currentChannel = socketChannelMap.get(channelId);

        if (currentChannel != null) {
            // write the data through the channel
        	int bytesToSend = buffer.readableBytes();
            currentChannel.write(buffer);
            incrementSocketBytesRecv(bytesToSend);
        } else {
            logger.warn("Cannot write to socket channel [" + channelId + "] since it does not exists");
        }
    }

	
	/**
	 * Parses the incoming tunnel messages until the source of the buffer is exhausted.
	 * 
	 **/
	public void parseIncomingTunnelMessage() throws IOException {
		while (true) {
	        int b = inputStream.read();
	        if (b == -1) {
	            return;
	        }
	        TunnelMessageType currentMessageType = byteValueToEnumMap.get(b);
	        if (currentMessageType == null) {
	            throw new IllegalStateException("Unknown type byte value [" + b + "]");
	        }
	        currentMessageType.parser.parse(this);
	    }
	}

	private static Map<Integer, TunnelMessageType> byteValueToEnumMap = new HashMap<Integer, TunnelMessageType>();

	static {
		for (TunnelMessageType e : TunnelMessageType.values()) {
			byteValueToEnumMap.put(e.getByteValue(), e);
		}
	}	
	
	enum TunnelMessageType {
        OPEN(1, new TunnelMessageParser() {
            @Override public boolean parse(TunnelImpl2 session) throws IOException {
            	session.logger.debug("Parsing remote request to open a channel");
            	InputStream inputStream = session.getInputStream(); 
                int currentChannelId = TunnelUtils.readInt(inputStream);
                int currentRemainingMessage = TunnelUtils.readInt(inputStream);
                // read the host port combination
                byte[] buffer = new byte[currentRemainingMessage];
                int i = inputStream.read(buffer, 0, currentRemainingMessage);
                assert i == currentRemainingMessage;
                String sHostPort = new String(buffer);
                // create a physical connection
                session.logger.debug("Opening channel [{}] to connect to [{}]", currentChannelId, sHostPort);
                String[] hostPort = sHostPort.split(":");
                InetSocketAddress socketAddress = new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]));
                session.openChannel(currentChannelId, socketAddress);
                session.logger.debug("Parsing completed for remote request to open channel [{}]", currentChannelId);
                return true;
            }
        }),
        DATA(2, new TunnelMessageParser() {
            @Override public boolean parse(TunnelImpl2 session) throws IOException {
            	session.logger.debug("Parsing remote request to forward data to a channel");
            	InputStream inputStream = session.getInputStream(); 
            	int currentChannelId = TunnelUtils.readInt(inputStream);
            	int currentRemainingMessage = TunnelUtils.readInt(inputStream);
	            session.logger.debug("Forward [{}] bytes to a channel [{}]", currentRemainingMessage,  currentChannelId);
	            ChannelBuffer buffer = ChannelBuffers.buffer(currentRemainingMessage);
	            buffer.writeBytes(inputStream, currentRemainingMessage);
	            session.writeData(currentChannelId, buffer);	
	            session.logger.debug("Parsing completed for remote request to forward data to channel [{}]", currentChannelId);
                return true;
            }
        }),
        CLOSE(3, new TunnelMessageParser() {
            @Override public boolean parse(TunnelImpl2 session) throws IOException {
            	session.logger.debug("Parsing remote request to close a channel");
                InputStream inputStream = session.getInputStream(); 
            	int channelId = TunnelUtils.readInt(inputStream);
            	session.logger.debug("Received remote request to disconnect channel [{}]", channelId);
            	// close the connection
	            session.closeChannel(channelId);
	            session.logger.debug("Parsing completed for remote request to disconnect channel");
                return true;
            }
        });

        // field variables to get byte value and parser
        private final TunnelMessageParser parser;
        private final int byteValue;

        // method to read byte value
        public int getByteValue() { return byteValue; }

		
		TunnelMessageType(int byteValue, TunnelMessageParser parser) {
	        this.parser = parser;
	        this.byteValue = byteValue;
	    }
	}	
	
	/**
	 * Close the tunnel, preventing any further I/O from taking place over it.
	 * 
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		close(0);
	}
	/**
	 * Close the tunnel, preventing any further I/O from taking place over it.
	 * 
	 * @param waitPeriod - not used
	 * @throws IOException
	 */
	@Override
	public void close(long waitPeriod) throws IOException {
		synchronized (this) {
			state = Tunnel.State.closed;
			// wake up any thread waiting on the buffer so it sees the closed state
			notifyAll();
		}
	}
	
	/**
	 * Hash the tunnel on its tunnel context.
	 * @return Returns the hash code for the tunnel
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tunnelContext == null) ? 0 : tunnelContext.hashCode());
		return result;
	}
	/**
	 * Test if two tunnels are equal, using their tunnel contexts.
	 * @return Returns true if the tunnels are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TunnelImpl2))
			return false;
		final TunnelImpl2 other = (TunnelImpl2)o;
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
