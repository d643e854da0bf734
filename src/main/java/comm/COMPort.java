/*
 * Holds one serial connection in static state shared by every caller. openPort opens the named
 * port, sets its line parameters and stores its streams and baud rate. The getters hand these out,
 * and closePort releases the port and clears the streams. The stream getters and closePort rely on
 * an earlier successful openPort.
 */
package comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;
import purejavacomm.UnsupportedCommOperationException;

public class COMPort implements SerialPortEventListener {

    private static Enumeration portsID = null;
    private static List<String> portsList;
    private static String selectedPort = null;
    private static SerialPort m_Port;
    private static OutputStream m_Out;
    private static InputStream m_In;
    private static int fd;
    private static byte[] rxData = new byte[3];
    private static CommPortIdentifier portid;
    private static int baudrateValue;
    private static boolean portOpened = false;

    /**
     * Milliseconds that open waits for another owner to release the port before failing with
     * PortInUseException.
     */
    final static int TIMEOUT = 2000;
    private static final int PORT_HANDLE = 1;

    static {
        portOpened = false;
        portsList = new ArrayList<>();
    }

    public static boolean isOpened() {
        return portOpened;
    }

    public static String[] getPorts() {
        return portsList.toArray(new String[portsList.size()]);
    }

    public static void setSelectedPort(String sel) {
        selectedPort = sel;
    }

    public static String getSelectedPort() {
        return selectedPort;
    }

    public static void openPort(String portName, int baudrate)
            throws COMPortException, PortInUseException, NoSuchPortException, UnsupportedCommOperationException, IOException {

        // Stored before the port is opened, so getBaudrate reports the requested rate even if
        // opening then fails.
        baudrateValue = baudrate;

        portid = CommPortIdentifier.getPortIdentifier(portName);
        m_Port = (SerialPort) portid.open(portName, TIMEOUT);
        try {
            // Eight data bits, one stop bit and parity 0, which in SerialPort's constants means no
            // parity.
            m_Port.setSerialPortParams(baudrate, 8, 1, 0);
            m_In = m_Port.getInputStream();
            m_Out = m_Port.getOutputStream();
        } catch (Exception e) {
            // A port that cannot be set up is closed again, so the next attempt can open it.
            m_Port.close();
            // Rethrown unchanged, so portOpened keeps its previous value.
            throw e;
        }
        // Set only after the parameters were accepted and both streams were obtained.
        portOpened = true;
    }

    public static OutputStream getM_Out() {
        return m_Out;
    }

    public static InputStream getM_In() {
        return m_In;
    }


    public static boolean isPortOpened() {
        return portOpened;
    }

    /**
     * Needs a port opened earlier, because m_Port is used directly. m_Port itself is not cleared,
     * so portOpened is what tells whether a port is open.
     */
    public static void closePort() {
        m_Port.close();
        portid = null;
        m_In = null;
        m_Out = null;

        portOpened = false;
    }

    public static int getBaudrate() {
        return baudrateValue;
    }

    @Override
    public void serialEvent(SerialPortEvent spe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
