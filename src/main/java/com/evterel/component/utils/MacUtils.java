/*
 * Walks the device's network interfaces and formats the hardware address of the one named wlan0 as
 * colon-separated upper-case hex pairs.
 */
package com.evterel.component.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's Wi-Fi MAC address, sent with the login.
 */
public class MacUtils {

    public static String getMobileMAC(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equals(nif.getName()) || mac == null) continue;
                StringBuilder out = new StringBuilder();
                // Each byte becomes two hex digits, with a colon before every pair but the first.
                // For example, bytes 0x0A and 0xFF give "0A:FF".
                for (byte b : mac) out.append(out.length() > 0 ? ":" : "").append(String.format("%02X", b));
                return out.toString();
            }
        } catch (Exception e) {
            Log.e("MacUtils", e.toString());
        }
        // This is reached when no wlan0 interface has an address, or when listing the interfaces
        // fails.
        return "02:00:00:00:00:00";
    }
}
