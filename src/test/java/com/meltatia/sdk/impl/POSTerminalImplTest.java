/*
 * Checks under Robolectric what the one POSTerminal reports: the device keys it lists, which keys
 * exist on an ordinary terminal, on the Q2 and Q3 series and under the MSR system property, and
 * which devices and specs it hands out. Every key is tried bare and with "com." in front, and
 * ShadowBuild sets the model.
 */
package com.meltatia.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;

import com.meltatia.Device;
import com.meltatia.POSTerminal;
import com.meltatia.sdk.serialport.impl.SerialPortDeviceSpecImpl;
import com.meltatia.serialport.SerialPortDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class POSTerminalImplTest {

    private Context context;
    private POSTerminal terminal;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        terminal = POSTerminal.getInstance(context);
        // Resets the MSR property that msrPropertyDecidesWhateverTheLists sets, so each test
        // starts from the same value.
        SystemProperties.set("persist.wp.hw.msr", "");
    }

    @Test
    public void listDevicesGivesAllEighteenKeys() {
        String[] devices = terminal.listDevices();
        // The count checks what the set comparison below cannot, since that comparison ignores
        // order and would hide a duplicate.
        assertEquals(18, devices.length);
        assertEquals(new HashSet<>(Arrays.asList(DeviceName.getAllNamesArray())),
                new HashSet<>(Arrays.asList(devices)));
    }

    @Test
    public void ordinaryTerminalHasEveryKeyBareOrPrefixed() {
        for (String name : DeviceName.getAllNamesArray()) {
            // The runner's own model is not of the Q2 or Q3 series, and under it every key is
            // expected in both forms.
            assertTrue(name, terminal.isDeviceExist(name));
            assertTrue(name, terminal.isDeviceExist("com." + name));
        }
        assertFalse(terminal.isDeviceExist("meltatia.device.unknown"));
    }

    @Test
    public void seriesTerminalsHaveOnlyTheirSeriesKeys() {
        // Q2 Pro counts as Q2, because the series follows the model's first characters.
        ShadowBuild.setModel("Q2 Pro");
        assertTrue(terminal.isDeviceExist(DeviceName.PRINTER));
        assertTrue(terminal.isDeviceExist("com." + DeviceName.SERIALPORT));
        assertFalse(terminal.isDeviceExist(DeviceName.CASH_DRAWER));
        assertFalse(terminal.isDeviceExist("com." + DeviceName.CUSTOMER_DISPLAY));

        // The model is read again on each call, so switching it mid-test switches the lists.
        ShadowBuild.setModel("Q3");
        assertTrue(terminal.isDeviceExist(DeviceName.CASH_DRAWER));
        assertTrue(terminal.isDeviceExist("com." + DeviceName.CUSTOMER_DISPLAY));
        assertFalse(terminal.isDeviceExist(DeviceName.ID_CARD_READER));
        assertFalse(terminal.isDeviceExist("com." + DeviceName.EMV));
    }

    @Test
    public void msrPropertyDecidesWhateverTheLists() {
        // none hides the MSR on the ordinary model and then on a Q2, whose own list includes it.
        SystemProperties.set("persist.wp.hw.msr", "none");
        assertFalse(terminal.isDeviceExist(DeviceName.MSR));
        assertFalse(terminal.isDeviceExist("com." + DeviceName.MSR));
        ShadowBuild.setModel("Q2");
        assertFalse(terminal.isDeviceExist(DeviceName.MSR));
        assertFalse(terminal.isDeviceExist("com." + DeviceName.MSR));

        SystemProperties.set("persist.wp.hw.msr", "present");
        assertTrue(terminal.isDeviceExist(DeviceName.MSR));
        assertTrue(terminal.isDeviceExist("com." + DeviceName.MSR));
    }

    @Test
    public void getDeviceHandsOutTheSerialPortOnly() {
        Device device = terminal.getDevice(DeviceName.SERIALPORT);
        assertTrue(device instanceof SerialPortDevice);
        // The prefixed name and logical ID 0 both give the very object that the one-argument call
        // gave.
        assertSame(device, terminal.getDevice("com." + DeviceName.SERIALPORT));
        assertSame(device, terminal.getDevice(DeviceName.SERIALPORT, 0));
        assertSame(terminal.getDevice(DeviceName.SERIALPORT, 6),
                terminal.getDevice("com." + DeviceName.SERIALPORT, 6));

        assertNull(terminal.getDevice("meltatia.device.unknown"));
        // Devices other than the serial port, such as the printer, give null, and so do the IDs 7
        // and -1.
        assertNull(terminal.getDevice(DeviceName.PRINTER));
        assertNull(terminal.getDevice(DeviceName.SERIALPORT, 7));
        assertNull(terminal.getDevice(DeviceName.SERIALPORT, -1));
    }

    @Test
    public void getDeviceSpecGivesTheSerialPortSpec() {
        assertTrue(terminal.getDeviceSpec(DeviceName.SERIALPORT) instanceof SerialPortDeviceSpecImpl);
        assertTrue(terminal.getDeviceSpec("com." + DeviceName.SERIALPORT) instanceof SerialPortDeviceSpecImpl);
        assertNull(terminal.getDeviceSpec("meltatia.device.unknown"));
    }

    @Test
    public void terminalSpecAndLogHelperComeFromTheOneTerminal() {
        // A second getInstance gives the same terminal and keeps the new context.
        assertSame(terminal, POSTerminal.getInstance(context));
        assertSame(context, POSTerminalImpl.getAndoridContext());
        assertTrue(terminal.getTerminalSpec() instanceof TerminalSpecImpl);
        assertNotNull(terminal.getLogHelper());
    }
}
