/*
 * Bridges one local Netty socket channel into a shared tunnel. Inbound bytes go into the tunnel as
 * DATA messages for this handler's channel id. The channel going inactive, or most errors, sends a
 * CLOSE message for that id.
 */
package com.valmeto.cloud.common.tunnel.netty4;

import com.valmeto.cloud.common.tunnel.ClosedTunnelException;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.io.InterruptedIOException;

public class Netty4TunnelClientChannelInboundHandler extends ChannelInboundHandlerAdapter {

	private Netty4TunnelImpl nettyTunnel;
	private final int channelId;
	
	public Netty4TunnelClientChannelInboundHandler(int channelId, Netty4TunnelImpl nettyTunnel) {
		this.channelId = channelId;
		this.nettyTunnel = nettyTunnel;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) {
	}
	
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // writeDataThroughTunnel copies the readable bytes into the tunnel buffer, so the release
        // in finally does not affect what is sent.
        ByteBuf byteBuf = (ByteBuf) msg;
        try {
		nettyTunnel.writeDataThroughTunnel(channelId, byteBuf);
        } finally {
			/*
			 * Release the ByteBuf if it uses own memory.
			 */
			ReferenceCountUtil.release(msg);
        }
    }
	
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		nettyTunnel.closeChannelThroughTunnel(channelId);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable t) {
		// The remote close is still attempted when it fails, and the local channel is closed in
		// every case by the finally block.
		if (t instanceof InterruptedIOException || t instanceof ClosedTunnelException) {
			// interruptions and a closed tunnel are not reported
			ctx.close();
		} else {
			try {
				nettyTunnel.closeChannelThroughTunnel(channelId);
			} catch(Throwable e) { 
				nettyTunnel.getLogger().error("Failed to close remote peer channel [{}] due to the tunnel error [{}]", channelId, e);
			} finally {
				nettyTunnel.getLogger().error("Closing remote peer channel [{}] due to the error [{}]", channelId, t);
				ctx.close();
			}
		}
    }
}
