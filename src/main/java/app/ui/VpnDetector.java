/*
 * Decides whether a VPN is in use and builds a short status text for it. The system check asks
 * ConnectivityManager for any network with VPN transport; the fallback scans the network
 * interfaces that are up and matches their names against vpnKeywords. describeVpn repeats both
 * checks and, when a VPN is found, adds the city and country code from a GeoSnapshot. Any failure
 * while checking counts as no VPN.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.Pair;
import app.shared.StreamHelpers;
import app.text.StringUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public abstract class VpnDetector {
    /** Name fragments of interfaces treated as VPN tunnels. */
    public static final List<String> vpnKeywords = StreamHelpers.listOfVarargs(new String[]{"tun", "ppp", "vpn", "ipsec", "wireguard", "wg", "cery", "surfshark", "nord", "express", "cyberghost", "proton", "vypr", "tunnelbear", "windscribe", "mullvad", "hidemyass", "pia", "privado", "speedify", "atlas", "hotspotshield", "zenmate"});

    /**
     * Returns true as soon as one network reports VPN transport; a missing service, no networks or
     * any exception gives false.
     */
    public static boolean isSystemVpnActive(Context context) {
        try {
            Object systemService = context.getApplicationContext().getSystemService("connectivity");
            ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
            if (connectivityManager == null) {
                return false;
            }
            Network[] allNetworks = connectivityManager.getAllNetworks();
            StreamHelpers.checkNotNullExpression(allNetworks, "getAllNetworks(...)");
            for (Network network : allNetworks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                // 4 = TRANSPORT_VPN
                if (networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                    return true;
                }
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isVpnActive(Context context) {
        // A null context skips the system check and goes straight to the interface scan.
        if (context != null && isSystemVpnActive(context)) {
            return true;
        }
        try {
            // getNetworkInterfaces returns null when the host has no interfaces, which counts as
            // no VPN.
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return false;
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                StreamHelpers.checkNotNull(networkInterface);
                if (isVpnInterface(networkInterface)) {
                    return true;
                }
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Interfaces that are down never count. Both names are lowercased with Locale.ROOT so the
     * match does not depend on the device language, and a null display name becomes empty so only
     * the interface name is tested.
     */
    public static boolean isVpnInterface(NetworkInterface networkInterface) throws SocketException {
        if (!networkInterface.isUp()) {
            return false;
        }
        String name = networkInterface.getName();
        StreamHelpers.checkNotNullExpression(name, "getName(...)");
        Locale locale = Locale.ROOT;
        String lowerCase = name.toLowerCase(locale);
        StreamHelpers.checkNotNullExpression(lowerCase, "toLowerCase(...)");
        String displayName = networkInterface.getDisplayName();
        if (displayName == null) {
            displayName = "";
        }
        String lowerCase2 = displayName.toLowerCase(locale);
        StreamHelpers.checkNotNullExpression(lowerCase2, "toLowerCase(...)");
        List<String> list = vpnKeywords;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (String str : list) {
                if (StringUtils.contains(lowerCase, str, false) || StringUtils.contains(lowerCase2, str, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "VPN OFF" when neither check finds a VPN, otherwise "VPN ON" extended with whatever
     * location ipInfo gives.
     */
    public static String describeVpn(Context context, GeoSnapshot ipInfo) {
        String result = "VPN ON";
        String countryCode = null;
        Pair state;
        if (context != null && isSystemVpnActive(context)) {
            // The pair's second value records where the VPN was seen: the system check, or the
            // name of the matching interface.
            state = new Pair("VPN ON", "system-vpn");
        } else {
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                if (networkInterfaces == null) {
                    state = new Pair("VPN OFF", null);
                } else {
                    NetworkInterface vpnInterface = null;
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterfaceNextElement = networkInterfaces.nextElement();
                        StreamHelpers.checkNotNull(networkInterfaceNextElement);
                        if (isVpnInterface(networkInterfaceNextElement)) {
                            vpnInterface = networkInterfaceNextElement;
                            break;
                        }
                    }
                    if (vpnInterface == null) {
                        state = new Pair("VPN OFF", null);
                    } else {
                        String displayName = vpnInterface.getDisplayName();
                        if (displayName != null && displayName.length() <= 0) {
                            displayName = null;
                        }
                        if (displayName == null) {
                            displayName = vpnInterface.getName();
                        }
                        state = new Pair("VPN ON", displayName);
                    }
                }
            } catch (Exception unused) {
                state = new Pair("VPN OFF", null);
            }
        }
        String status = (String) state.getFirst();
        // An off state returns at once, whatever ipInfo holds.
        if (StreamHelpers.equalsNullSafe(status, "VPN OFF")) {
            return status;
        }
        String label;
        if (ipInfo != null && ipInfo.city != null) {
            // The city is trimmed; a null city or null ipInfo leaves an empty label.
            label = StringUtils.trim(ipInfo.city).toString();
        } else {
            label = null;
        }
        if (label == null) {
            label = "";
        }
        if (ipInfo != null) {
            String str3 = ipInfo.countryCode;
            if (str3 != null) {
                String strUpperCase = str3.toUpperCase(Locale.ROOT);
                StreamHelpers.checkNotNullExpression(strUpperCase, "toUpperCase(...)");
                // The country code is uppercased and dropped when blank or "?", leaving
                // countryCode null.
                if (!StringUtils.isBlank(strUpperCase) && !StreamHelpers.equalsNullSafe(strUpperCase, "?")) {
                    countryCode = strUpperCase;
                }
            }
        }
        // Picks the fullest text available: city " Paris " with code "fr" gives "VPN ON · Paris
        // (FR)", city "?" with "de" gives "VPN ON · DE", and neither leaves plain "VPN ON".
        if (!StringUtils.isBlank(label) && !StreamHelpers.equalsNullSafe(label, "?") && countryCode != null) {
            result = "VPN ON · " + label + " (" + countryCode + ")";
        } else if (!StringUtils.isBlank(label) && !StreamHelpers.equalsNullSafe(label, "?")) {
            result = "VPN ON · " + label;
        } else if (countryCode != null) {
            result = "VPN ON · " + countryCode;
        }
        return result;
    }
}
