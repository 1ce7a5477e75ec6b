/*
 * Runs file downloads off the actor thread and replies to the requester with the outcome. An
 * LCMComponents message must arrive first: it stores the components and builds a fixed thread pool
 * sized by the "lcm.download.threads" property. Each DownloadFile request is submitted to that
 * pool, and its outcome is funnelled into a single future. A callback on that future then sends a
 * CommandResult back to the original sender. The pool is shut down when the actor stops.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DownloadSupervisor extends AbstractLCMActor {

    private static final Logger logger = LoggerFactory.getLogger(DownloadSupervisor.class);

    @Override
    Logger getLogger() {
        return logger;
    }

    /**
     * Reply to a command. The two-argument constructors pick the shape: succeeded true with result
     * set and error null, or succeeded false with error set and result null.
     */
    public static class CommandResult {
        final boolean succeeded;
        final Command originalCommand;
        final String result;
        final Throwable error;

        public CommandResult(Command originalCommand, String result) {
            this(originalCommand, true, result, null);
        }

        public CommandResult(Command originalCommand, Throwable error) {
            this(originalCommand, false, null, error);
        }

        public CommandResult(Command originalCommand, boolean succeeded, String result, Throwable error) {
            this.succeeded = succeeded;
            this.originalCommand = originalCommand;
            this.error = error;
            this.result = result;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public Command getOriginalCommand() {
            return originalCommand;
        }

        public String getResult() {
            return result;
        }

        public Throwable getError() {
            return error;
        }
    }

    public static class Command {
        final String url;

        Command(String url) {
            this.url = url;
        }
    }

    public static class DownloadFile extends Command {
        final String outputFile;

        public DownloadFile(String url, String outputFile) {
            super(url);
            this.outputFile = outputFile;
        }
    }

    /**
     * Null until the LCMComponents message arrives, so a DownloadFile received before then cannot
     * be submitted.
     */
    ListeningExecutorService ioExecutor = null;

    public void postStop() throws Exception {
        if (ioExecutor != null) {
            ioExecutor.shutdown();
        }
    }

    @Override
    void onRcv(Object msg) {
        if (msg instanceof LCMComponents) {
            lcmComponents = (LCMComponents) msg;
            // Parsed with Integer.parseInt, so the property must hold a whole number.
            int threads = Integer.parseInt(lcmComponents.getProperty("lcm.download.threads"));
            this.ioExecutor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(threads));
        } else if (msg instanceof DownloadFile) {
            DownloadFile df = (DownloadFile) msg;
            SettableFuture<String> result = SettableFuture.<String> create();
            // The sender is captured now because the replies are sent later from pool threads,
            // after this message has been handled.
            ActorRef sender = getSender();
            ListenableFuture<?> taskStatus = ioExecutor.submit(new Runnable() {
                public void run() {
                    try {
                        // The download manager's return value becomes the reply's result. An
                        // IOException completes the future with that error instead.
                        String downloadResult = lcmComponents.getPackageDownloadManager().get(df.url, df.outputFile);
                        result.set(downloadResult);
                    } catch (IOException e) {
                        LoggerUtil.errorLog(logger, e, LcmMsg.DOWNLOAD_ERROR, df.url, df.outputFile);
                        result.setException(e);
                    }
                }
            });

            // Catches failures other than IOException thrown by the task, so the result future is
            // completed on every path and a reply is sent.
            Futures.addCallback(taskStatus, new FutureCallback<Object>() {
                public void onSuccess(Object res) {
                }

                public void onFailure(Throwable t) {
                    LoggerUtil.errorLog(logger, t, LcmMsg.DOWNLOAD_ERROR, df.url, df.outputFile);
                    result.setException(t);
                }
            }, MoreExecutors.directExecutor());

            // Runs on whichever thread completes the future, because the direct executor is used.
            // Both branches attach the original request so the sender can match the reply to it.
            Futures.addCallback(result, new FutureCallback<String>() {
                @Override
                public void onSuccess(String arg0) {
                    sender.tell(new CommandResult(df, arg0), getSelf());
                }

                public void onFailure(final Throwable arg0) {
                    sender.tell(new CommandResult(df, arg0), getSelf());
                }
            }, MoreExecutors.directExecutor());
        } else {
            unhandled(msg);
        }
    }
}
