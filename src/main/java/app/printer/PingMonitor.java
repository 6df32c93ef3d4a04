/*
 * Watchdog thread for an EthernetPort. About once a second it runs the system ping against the
 * port's address and reads all of its output. When the output reports 100% loss or is empty, it
 * closes the port. Because close clears this thread's running flag, a detected disconnect also
 * ends the loop after that pass. Exceptions are printed, and the loop continues while running
 * stays true.
 */
package app.printer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import logging.AppLogger;

/**
 * Ethernet端口ping监控线程 — 周期性ping检测网络连接，失败时关闭端口。
 */
public final class PingMonitor extends Thread {
    public final EthernetPort port;
    public Process pingProcess;
    public boolean running = true;

    public PingMonitor(EthernetPort owner) {
        this.port = owner;
    }

    @Override
    public final void run() {
        EthernetPort eth = this.port;

        while (running) {
            try {
                Thread.sleep(1000L);
                AppLogger.log(Log.WARN, "", "PingReader thread run...");
                // Two echo requests with a two-second deadline, so each check takes at most about
                // three seconds, counting the one-second pause.
                pingProcess = Runtime.getRuntime().exec("ping -c 2 -w 2 " + eth.address.getHostAddress());
                InputStream in = pingProcess.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer result = new StringBuffer();
                boolean disconnected;
                while (true) {
                    String line;
                    if ((line = br.readLine()) != null) {
                        result.append(line);
                        continue;
                    }
                    in.close();
                    br.close();

                    String output = result.toString();
                    // The ping summary shows 100% packet loss when no reply returned, and empty
                    // output is treated the same way.
                    disconnected = output.contains("100%") || "".equals(output);
                    break;
                }
                if (disconnected) {
                    eth.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Destroying the process on every pass, errors included, keeps each ping from
                // outliving its iteration.
                if (pingProcess != null) {
                    pingProcess.destroy();
                }
            }
        }
    }
}
