/*
 * Runnable that carries a SerialPort and a kind for execution later; only kind 2 produces a
 * listener callback, onStatusChanged, and every other kind makes no call.
 */
package app.printer;

/**
 * 串口端口回调任务 — 由SerialPort提交，转发给PortListener。
 */
public final class ListenerTask implements Runnable {
    public final SerialPort port;
    public final int kind;

    public ListenerTask(SerialPort port, int kind) {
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
            default:
                port.listener.getClass();
        }
    }
}
