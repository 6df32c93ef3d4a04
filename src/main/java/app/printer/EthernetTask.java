/*
 * Runnable that EthernetPort posts to MainThread to run a PortListener callback chosen by kind.
 * Kind 2 calls onStatusChanged. Kinds 0, 1 and 3 make no callback. Any other kind, such as the 4
 * posted after a failed write, calls onDisconnect.
 */
package app.printer;

/**
 * 以太网端口回调任务 — 由EthernetPort提交，转发给PortListener。
 */
public final class EthernetTask implements Runnable {
    public final EthernetPort port;
    public final int kind;

    public EthernetTask(EthernetPort port, int kind) {
        this.kind = kind;
        this.port = port;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                port.listener.getClass();
                return;
            case 1:
                port.listener.getClass();
                return;
            case 2:
                port.listener.onStatusChanged();
                return;
            case 3:
                port.listener.getClass();
                return;
            default:
                port.listener.onDisconnect();
        }
    }
}
