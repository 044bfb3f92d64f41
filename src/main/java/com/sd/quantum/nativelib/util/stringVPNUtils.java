/*
 * Static helpers for VPN setup and packet inspection: turning a dotted subnet mask into a prefix
 * length, building a device description string, and reading IPv4 header fields from a raw packet.
 */
package com.sd.quantum.nativelib.util;

import android.os.Build;

public class stringVPNUtils {

    public static int convertToCidr(String subnetMask) {
        String[] parts = subnetMask.split("\\.");
        int count = parts.length;
        StringBuilder binaryMask = new StringBuilder();
        for (String part : parts) {
            int intValue = Integer.parseInt(part);
            if (intValue > 255 || intValue < 0) {
                String msg = "vpn sdk Subnet mask value out of range:" + part;
            }
            binaryMask.append(String.format("%8s", Integer.toBinaryString(intValue)).replace(' ', '0'));
        }
        String binaryString = binaryMask.toString();
        binaryString.matches("1+0+");
        int cidr = binaryString.indexOf('0');
        if (cidr == -1) {
            return 32;
        }
        return cidr;
    }

    public static String getPhoneInfo() {
        String name = "";
        try {
            name = Build.MANUFACTURER + ":" + Build.MODEL + ":" + "Android" + ":" + Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return name;
    }

    public static void printPacket(byte[] packet, String prefix) {
        if (packet.length < 20) {
            return;  // IP头至少20字节
        }

        // The version is the top four bits of byte 0; later bytes are masked with 0xFF so values
        // above 127 read as 0 to 255, not as negatives.
        int version = (packet[0] & 0xF0) >> 4;
        if (version != 4) {
            return;  // 只处理IPv4
        }

        // Bytes 12 to 15 hold the source address, bytes 16 to 19 the destination, and byte 9 the
        // protocol number.
        String srcIP = String.format("%d.%d.%d.%d", packet[12] & 0xFF, packet[13] & 0xFF, packet[14] & 0xFF, packet[15] & 0xFF);
        String dstIP = String.format("%d.%d.%d.%d", packet[16] & 0xFF, packet[17] & 0xFF, packet[18] & 0xFF, packet[19] & 0xFF);

        int protocol = packet[9] & 0xFF;
        String protoName = "Unknown";
        switch (protocol) {
            case 6:
                protoName = "TCP";
                break;
            case 17:
                protoName = "UDP";
                break;
            case 1:
                protoName = "ICMP";
                break;
            default:
                protoName = "Unknown";
                break;
        }
        String msg = String.format("Packet: %s -> %s [%s]", srcIP, dstIP, protoName);
        String prefixString = prefix + "----vpn printPacket: " + msg;
    }


}
