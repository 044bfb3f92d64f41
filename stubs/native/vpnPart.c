/*
 * Stand-in for the VPN engine's helper libraries qesgsdk, qcf_VPN and skf_quantum_VPN (parts of a device-level
 * VPN host that can't be had here): empty libraries, so that VpnSdkImp's loads succeed; vpnSdk holds the engine.
 */
int vpn_part_version(void) {
    return 1;
}
