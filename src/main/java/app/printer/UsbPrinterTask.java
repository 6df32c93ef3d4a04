/*
 * Runs a USB action for the UsbPort held as a DispatchReceiver's target: kind 0 calls connect, and
 * any other kind calls the listener's onDisconnect.
 */
package app.printer;

public final class UsbPrinterTask implements Runnable {
    public final int kind;
    public final DispatchReceiver receiver;

    public UsbPrinterTask(final DispatchReceiver receiver, final int kind) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ((UsbPort) this.receiver.target).connect();
                return;
            }
            default: {
                ((UsbPort) this.receiver.target).listener.onDisconnect();
                return;
            }
        }
    }
}
