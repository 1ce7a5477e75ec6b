/*
 * Provides the Netty thread pools for tunnels. One static holder creates a shared boss group and a
 * shared NIO worker group when the class loads, and shutdown stops both. Per-tunnel worker groups
 * are built fresh on each call and belong to the caller. Pool sizes come from system properties,
 * and a non-numeric value throws NumberFormatException.
 */
package com.valmeto.cloud.common.tunnel.netty4;

import com.valmeto.cloud.common.tunnel.TunnelContext;
import com.valmeto.runtime.common.thread.ThreadUtil;

import io.netty.channel.DefaultEventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.NettyRuntime;
import io.netty.util.concurrent.EventExecutorGroup;

public class NettyThreadPools {

    public static int defaultTunnelWorkerPoolSize() {
        int workerPoolSize = Integer.parseInt(System.getProperty("numberOfEventWorkerThreads", "2"));
        return workerPoolSize;
    }

    public static int defaultNioWorkerPoolSize() {
        int workerPoolSize = Integer.parseInt(System.getProperty("numberOfNioWorkerThreads",
                Integer.toString(NettyRuntime.availableProcessors() * 4)));
        return workerPoolSize;
    }

    public static EventExecutorGroup newTunnelWorkerEventGroup(TunnelContext tunnelContext) {
        return new DefaultEventLoopGroup(defaultTunnelWorkerPoolSize(), ThreadUtil
                .createThreadFactory(workerEventThreadName(tunnelContext)));
    }

    /**
     * The name joins the user, app name and app version, for example user a1, app web and version
     * v1 give "tunnel-workera1-web-v1".
     */
    private static String workerEventThreadName(TunnelContext tunnelContext) {
        return "tunnel-worker" + tunnelContext.getCredentials().getUser() + "-" + tunnelContext.getAppName() + "-"
                + tunnelContext.getAppVersion();
    }

    static class NettyThreadPoolsHolder {
        private NioEventLoopGroup bossEventLoopGroup = new NioEventLoopGroup(
                ThreadUtil.createThreadFactory("netty-boss"));
        private NioEventLoopGroup workerEventLoopGroup = new NioEventLoopGroup(defaultNioWorkerPoolSize(),
                ThreadUtil.createThreadFactory("netty-worker"));

        /**
         * An interrupted wait on the boss group still goes on to shut down the worker group.
         * Afterwards the static holder still holds both terminated groups.
         */
        private void shutdown() {
            try {
                bossEventLoopGroup.shutdownGracefully().sync();
            } catch (InterruptedException e) {
            }
            try {
                workerEventLoopGroup.shutdownGracefully().sync();
            } catch (InterruptedException e) {
            }
        }
    }

    /*
     * All pools are allocated here.
     */
    static private NettyThreadPoolsHolder instance = new NettyThreadPoolsHolder();

    // use it for a netty server socket
    public static NioEventLoopGroup bossEventLoopGroup() {
        return instance.bossEventLoopGroup;
    }

    // use it for a netty client socket and server-child sockets
    public static NioEventLoopGroup nioWorkerEventLoopGroup() {
        return instance.workerEventLoopGroup;
    }

    public static void shutdown() {
        instance.shutdown();
    }
}
