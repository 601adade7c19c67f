/*
 * Stand-in for the sensor device's own TCP server (local Wi-Fi mode), for tests and the README's
 * start. It sends frames in the format Util.parseJsonfolocal reads, built from the values given
 * to it, and records the command bytes it receives.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DeviceStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile Socket client;
    private volatile boolean closedByApp;

    public DeviceStandIn() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    client = socket;
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[256];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                    }
                    closedByApp = true;
                }
            } catch (IOException closed) {
                // server closed
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** "127.0.0.1:PORT", the value for prefs ServerInfo / ServerInfo.Device. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public boolean connected() {
        return client != null;
    }

    /**
     * One reading as the device frames it: temperature and humidity as integer and tenth bytes,
     * anion as 16 bits with its unit flag (2 = x100, 10 = x10000), formaldehyde in thousandths,
     * CO2 in ppm, PM2.5 and PM10 in tenths.
     */
    public static byte[] frame(int deviceId, float temperature, float humidity, int anion, int anionUnit,
                               float formaldehyde, int co2, float pm25, float pm10) {
        byte[] f = new byte[50];
        f[0] = 'W';
        f[1] = 'S';
        f[2] = 'T';
        f[47] = (byte) (deviceId >> 16);
        f[5] = (byte) (deviceId >> 8);
        f[6] = (byte) deviceId;
        put(f, 15, (int) temperature, Math.round(temperature * 10) % 10);
        put(f, 17, (int) humidity, Math.round(humidity * 10) % 10);
        put(f, 19, anion >> 8, anion);
        f[35] = (byte) anionUnit;
        int milli = Math.round(formaldehyde * 1000);
        put(f, 27, milli >> 8, milli);
        put(f, 37, co2 >> 8, co2);
        int pm25Tenths = Math.round(pm25 * 10);
        put(f, 41, pm25Tenths >> 8, pm25Tenths);
        int pm10Tenths = Math.round(pm10 * 10);
        put(f, 43, pm10Tenths >> 8, pm10Tenths);
        return f;
    }

    private static void put(byte[] f, int at, int high, int low) {
        f[at] = (byte) high;
        f[at + 1] = (byte) low;
    }

    /** Sends one frame to the connected app. */
    public void send(byte[] frame) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(frame);
        out.flush();
    }

    /** Ends the device's side of the connection, as a device that hangs up does: the app's reads end. */
    public void hangUp() throws IOException {
        client.shutdownOutput();
    }

    /** Whether the app has closed its end of the connection. */
    public boolean closedByApp() {
        return closedByApp;
    }

    /** The bytes received from the app so far. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (client != null) {
            client.close();
        }
    }
}
