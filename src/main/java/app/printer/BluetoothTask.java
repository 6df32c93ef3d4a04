/*
 * Runnable that BluetoothPort posts to MainThread to deliver a PortListener callback chosen by
 * kind. Kind 2 calls onStatusChanged. Kind 3 and any unlisted kind, such as the 4 posted after a
 * failed write, call onDisconnect. Kinds 0 and 1 make no callback.
 */
package app.printer;

/**
 * 蓝牙端口回调任务 — 由BluetoothPort提交，转发给PortListener。
 */
public final class BluetoothTask implements Runnable {
    public final int kind;
    public final BluetoothPort owner;

    public BluetoothTask(BluetoothPort owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.listener.getClass();
                return;
            case 1:
                owner.listener.getClass();
                return;
            case 2:
                owner.listener.onStatusChanged();
                return;
            case 3:
                owner.listener.onDisconnect();
                return;
            default:
                owner.listener.onDisconnect();
        }
    }
}
