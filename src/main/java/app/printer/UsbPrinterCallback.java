/*
 * Runs a deferred listener call for a UsbPort: kind 2, or any value other than 0, 1 and 3, calls
 * onStatusChanged, while 0, 1 and 3 only call getClass on the listener, which throws if the
 * listener is null.
 */
package app.printer;

public final class UsbPrinterCallback implements Runnable {
    public final int kind;
    public final UsbPort port;

    public UsbPrinterCallback(final UsbPort port, final int kind) {
        this.kind = kind;
        this.port = port;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.port.listener.getClass();
                return;
            }
            case 1: {
                this.port.listener.getClass();
                return;
            }
            default: {
                this.port.listener.onStatusChanged();
                return;
            }
            case 3: {
                this.port.listener.getClass();
                return;
            }
        }
    }
}
