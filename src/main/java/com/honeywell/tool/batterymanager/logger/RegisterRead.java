/*
 * Reads battery registers one at a time through sysfs nodes. Each read writes a mode that selects
 * the register range, then the address and a count of one, then reads the first line of the data
 * node as the register value. The nodes are shared by every caller, so one read must finish its
 * mode, address and data steps before another starts.
 */
package com.honeywell.tool.batterymanager.logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class RegisterRead {
    private static final String TAG = "RegisterRead";

    private static final String REGISTER_ADDRESS_PATH = "/sys/power/max1720x/battery/addr";
    private static final String REGISTER_DATA_PATH = "/sys/power/max1720x/battery/data";
    private static final String REGISTER_COUNT_PATH = "/sys/power/max1720x/battery/count";
    private static final String REGISTER_MODE_PATH = "/sys/power/max1720x/battery/mode";

    /**
     * Returns the first line as text without parsing it, or null if the node can't be opened or
     * read.
     */
    private static String getRegisterData() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(REGISTER_DATA_PATH));
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
     }

    /**
     * Returns false when the address or count node can't be written.
     */
    public static boolean setRegisterAddress(int regAddr, int regCount) {
        BufferedWriter registerAddrWriter = null;
        BufferedWriter registerCountWriter = null;
        try {
            registerAddrWriter = new BufferedWriter(new FileWriter(REGISTER_ADDRESS_PATH));
            registerCountWriter = new BufferedWriter(new FileWriter(REGISTER_COUNT_PATH));
            // Only the low byte is written, e.g. 0x1A5 becomes 165 (0xA5); the mode set by
            // readRegister selects which 256-register range that byte addresses.
            registerAddrWriter.write(Integer.toString(regAddr & 0xff));
            registerCountWriter.write(Integer.toString(regCount & 0xff));
            // The buffered values reach the nodes when each writer closes, address first, then
            // count. The second close in the finally has no effect on a writer that is already
            // closed.
            registerAddrWriter.close();
            registerCountWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (registerAddrWriter != null) {
                try {
                    registerAddrWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (registerCountWriter != null) {
                try {
                    registerCountWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static void setRegisterMode(int regMode) {
        BufferedWriter registerModeWriter = null;
        try {
            registerModeWriter = new BufferedWriter(new FileWriter(REGISTER_MODE_PATH));
            // Mode 1 is used for addresses 0x100 and up and 0 for lower ones, as chosen by
            // readRegister. A failed write is only printed, and the read then goes on with
            // whatever mode was set before.
            registerModeWriter.write(Integer.toString(regMode & 0xff));
            registerModeWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (registerModeWriter != null) {
                try {
                    registerModeWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readRegister(int regAddr) {
        String data = null;
        // registers from 0x100 upwards are addressed in mode 1 with the low byte
        if (regAddr >= 0x100) {
            setRegisterMode(1);
        } else {
            setRegisterMode(0);
        }
        // Without the address the data node still holds the previous register's value.
        if (setRegisterAddress(regAddr, 1)) {
            // E.g. readRegister(0x105) sets mode 1, address 5 and count 1, then reads the data
            // node; null comes back if the address write or the data read fails.
            data = getRegisterData();
        }
        return data;
    }
}
