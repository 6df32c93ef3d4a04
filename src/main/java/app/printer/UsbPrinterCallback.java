package app.printer;

public final class UsbPrinterCallback implements Runnable {
    public final int kind;
    public final UsbPort printer;

    public UsbPrinterCallback(final UsbPort printer, final int kind) {
        this.kind = kind;
        this.printer = printer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.printer.callback.getClass();
                return;
            }
            case 1: {
                this.printer.callback.getClass();
                return;
            }
            default: {
                this.printer.callback.onStatusChanged();
                return;
            }
            case 3: {
                this.printer.callback.getClass();
                return;
            }
        }
    }
}
