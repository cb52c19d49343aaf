/*
 * Takes the terminal's serial port devices, logical IDs 0 to 6, through open and close, line
 * settings, writes and both kinds of read, and checks each DeviceException code. A read gets back
 * what the same port wrote, so each read test writes first. Devices and the driver's ports outlive
 * a test, so releaseAllPorts closes every ID first. Listened results arrive through a queue that
 * the listener fills.
 */
package com.meltatia.sdk.serialport.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.meltatia.DeviceException;
import com.meltatia.OperationListener;
import com.meltatia.POSTerminal;
import com.meltatia.sdk.impl.DeviceName;
import com.meltatia.serialport.SerialPortDevice;
import com.meltatia.serialport.SerialPortOperationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SerialPortDeviceImplTest {

    private static final byte[] HELLO = "hello".getBytes(StandardCharsets.US_ASCII);

    /**
     * Each result adds two entries, thread then result, so the queue holds two results, and add
     * throws once it is full.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

    /**
     * Records the calling thread so that a test can see the result came from another thread.
     */
    private final OperationListener listener = result -> {
        results.add(Thread.currentThread());
        results.add(result);
    };

    /**
     * Works like Runnable but may throw DeviceException, so device calls fit as lambdas.
     */
    private interface DeviceCall {
        void run() throws DeviceException;
    }

    private SerialPortDevice port(int logicalID) {
        return (SerialPortDevice) POSTerminal.getInstance(RuntimeEnvironment.getApplication())
                .getDevice(DeviceName.SERIALPORT, logicalID);
    }

    /**
     * fail's AssertionError is no DeviceException and escapes the catch, so only a DeviceException
     * with exactly this code passes.
     */
    private static void assertCode(int code, DeviceCall call) {
        try {
            call.run();
            fail("no DeviceException");
        } catch (DeviceException e) {
            assertEquals(code, e.getCode());
        }
    }

    private static void assertRefused(DeviceCall call) {
        try {
            call.run();
            fail("no DeviceException");
        } catch (DeviceException expected) {
        }
    }

    /** Devices and the driver outlive a test: start each with every logical ID released. */
    @Before
    public void releaseAllPorts() throws DeviceException {
        for (int id = 0; id <= 6; id++) {
            SerialPortDevice device = port(id);
            // open throws if the ID is still open from an earlier test, and ignoring that lets
            // close run either way.
            try {
                device.open(id);
            } catch (DeviceException alreadyOpen) {
            }
            device.close();
        }
    }

    @Test
    public void everyLogicalIdOpensAndCloses() throws DeviceException {
        for (int id = 0; id <= 6; id++) {
            port(id).open();
        }
        for (int id = 0; id <= 6; id++) {
            port(id).close();
        }
    }

    @Test
    public void openAndCloseRefuseWrongState() throws DeviceException {
        SerialPortDevice device = port(0);
        // 7 lies outside IDs 0 to 6 and gives -7 before anything opens.
        assertCode(-7, () -> device.open(7));
        device.open();
        assertRefused(device::open);
        device.close();
        assertRefused(device::close);
        assertRefused(() -> device.write(HELLO, 0, HELLO.length));
    }

    @Test
    public void driverIsDestroyedWhenTheLastPortCloses() throws DeviceException {
        SerialPortDevice first = port(0);
        SerialPortDevice second = port(1);
        first.open();
        second.open();
        // Closing first while second stays open lets first reopen, but once both are closed the
        // test expects open to be refused.
        first.close();
        first.open();
        first.close();
        second.close();
        assertRefused(first::open);
    }

    @Test
    public void q2PortNamesShareTheSlaveSerialPort() throws DeviceException {
        // On a Q2, IDs 0 and 5 are expected to share one port, so 5 cannot open while 0 holds it.
        ShadowBuild.setModel("Q2");
        SerialPortDevice slave = port(0);
        slave.open();
        assertRefused(port(5)::open);
        slave.close();
    }

    @Test
    public void serialParamsAreTakenAndReadBack() throws DeviceException {
        SerialPortDevice device = port(0);
        device.open();
        // Before any change on this open, reading the rate gives -1.
        assertCode(-1, device::getBaudRate);
        device.changeSerialPortParams(115200, 3, 0, 0);
        assertEquals(115200, device.getBaudRate());
        assertEquals(3, device.getDataBits());
        assertEquals(0, device.getStopBits());
        assertEquals(0, device.getParity());
        device.close();
    }

    @Test
    public void serialParamsRefuseBadAndUnsupportedValues() throws DeviceException {
        SerialPortDevice device = port(0);
        device.open();
        // A baud rate of -1, data bits 4, and stop bits or parity 3 are out of range and give -7.
        // The codes 2, 1 and 1 below are in range but unsupported and give -2.
        assertCode(-7, () -> device.changeSerialPortParams(-1, 3, 0, 0));
        assertCode(-7, () -> device.changeSerialPortParams(115200, 4, 0, 0));
        assertCode(-7, () -> device.changeSerialPortParams(115200, 3, 3, 0));
        assertCode(-7, () -> device.changeSerialPortParams(115200, 3, 0, 3));
        assertCode(-2, () -> device.changeSerialPortParams(115200, 2, 0, 0));
        assertCode(-2, () -> device.changeSerialPortParams(115200, 3, 1, 0));
        assertCode(-2, () -> device.changeSerialPortParams(115200, 3, 0, 1));
        device.close();
    }

    @Test
    public void flowControlTakesNoneAndRtsCts() throws DeviceException {
        SerialPortDevice device = port(0);
        device.open();
        // Only the modes 0 and 3 are taken and read back, and 1 gives -7.
        device.changeFlowControlMode(0);
        assertEquals(0, device.getFlowControlMode());
        device.changeFlowControlMode(3);
        assertEquals(3, device.getFlowControlMode());
        assertCode(-7, () -> device.changeFlowControlMode(1));
        device.close();
    }

    @Test
    public void waitForReadGivesWhatWasWrittenThenTimesOut() throws DeviceException {
        SerialPortDevice device = port(0);
        device.open();
        device.changeSerialPortParams(115200, 3, 0, 0);
        device.write(HELLO, 0, HELLO.length);
        // 64 is only the most to read: the five bytes written come back as exactly five, with
        // result code 1.
        SerialPortOperationResult result = device.waitForRead(64, 1000);
        assertEquals(1, result.getResultCode());
        assertArrayEquals(HELLO, result.getData());

        byte[] framed = "header:hello".getBytes(StandardCharsets.US_ASCII);
        // Offset 7 skips "header:", so only "hello" goes on the line.
        device.write(framed, 7, HELLO.length);
        assertArrayEquals(HELLO, device.waitForRead(64, 1000).getData());
        // 2 + 4 runs past the five-byte array, so the write gives -7.
        assertCode(-7, () -> device.write(HELLO, 2, 4));

        // The line is empty now, so after 100 ms the read ends with result -4 and null data rather
        // than an exception.
        result = device.waitForRead(64, 100);
        assertEquals(-4, result.getResultCode());
        assertNull(result.getData());
        assertCode(-7, () -> device.waitForRead(0, 100));
        assertCode(-7, () -> device.waitForRead(64, -2));
        device.close();
    }

    @Test
    public void listenForReadHandsTheResultOnAndTakesTheNextRead() throws Exception {
        SerialPortDevice device = port(0);
        device.open();
        device.write(HELLO, 0, HELLO.length);
        // The bytes are written first, so the listened read finds them waiting.
        device.listenForRead(64, listener, 1000);
        assertNotSame(Thread.currentThread(), results.poll(2, TimeUnit.SECONDS));
        SerialPortOperationResult result = (SerialPortOperationResult) results.poll(2, TimeUnit.SECONDS);
        assertEquals(1, result.getResultCode());
        assertArrayEquals(HELLO, result.getData());

        // A plain read afterwards works, so handing on the result ended the pending read.
        device.write(HELLO, 0, HELLO.length);
        assertEquals(1, device.waitForRead(64, 1000).getResultCode());
        device.close();
    }

    @Test
    public void pendingReadRefusesAnotherAndCancelGivesCode2() throws Exception {
        SerialPortDevice device = port(0);
        device.open();
        assertRefused(device::cancelRequest);
        device.listenForRead(64, listener, 500);
        // While the listened read is pending, another read is refused.
        assertRefused(() -> device.waitForRead(64, 100));
        device.cancelRequest();
        // Drops the thread entry, and the result after it carries code 2 for the cancelled read.
        results.poll(2, TimeUnit.SECONDS);
        assertEquals(2, ((SerialPortOperationResult) results.poll(2, TimeUnit.SECONDS)).getResultCode());

        device.write(HELLO, 0, HELLO.length);
        assertEquals(1, device.waitForRead(64, 1000).getResultCode());
        device.close();
    }

    @Test
    public void rtsAndCtsAreNotSupported() {
        SerialPortDevice device = port(0);
        // The port is never opened, yet each call gives -2 and not the not-open error.
        assertCode(-2, () -> device.changeRTS(true));
        assertCode(-2, device::retrieveRTS);
        assertCode(-2, device::retrieveCTS);
    }
}
