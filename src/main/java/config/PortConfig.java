package config;

/**
 * What a port is opened with: DispatchTask case 0 reads the type, and each port keeps the config
 * to read its address and listener and to write back the command mode it detects.
 */
public final class PortConfig {
    /**
     * Plain public fields with no checks; set type, address and listener before DispatchTask case
     * 0 opens the port.
     */
    public Object context;
    public Object listener;
    /** Bluetooth MAC, host name, device path or UsbDevice, as the type asks. */
    public Object address;
    public String name;
    /** Command mode 1-4; 0 when none is known yet. */
    public int mode;
    /** 0 Bluetooth, 2 USB, 3 network, 4 serial. */
    public int type;
    /** The network port. */
    public int port;
}
