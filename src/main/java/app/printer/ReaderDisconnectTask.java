/*
 * Runnable that StreamReaderThread posts to report a disconnect to the EthernetPort's listener.
 * Kind 0 calls onDisconnect directly; any other kind logs first and then calls it. It casts the
 * reader's port to EthernetPort, so it suits only Ethernet readers.
 */
package app.printer;

import android.util.Log;

import logging.AppLogger;

/**
 * 以太网流读取线程断开通知任务 — 由StreamReaderThread提交执行。
 */
public final class ReaderDisconnectTask implements Runnable {
    public final StreamReaderThread reader;
    public final int kind;

    public ReaderDisconnectTask(StreamReaderThread owner, int kind) {
        this.kind = kind;
        this.reader = owner;
    }

    @Override
    public final void run() {
        StreamReaderThread reader = this.reader;
        switch (kind) {
            case 0:
                ((EthernetPort) reader.port).listener.onDisconnect();
                return;
            default:
                AppLogger.log(Log.WARN, "", "onDisconnect...");
                ((EthernetPort) reader.port).listener.onDisconnect();
        }
    }
}
