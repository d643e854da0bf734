package com.serotonin.bacnet4j.npdu.ip;

/**
 * Stand-in for the bacnet4j library: the settings of a BACnet/IP network.
 */
public class IpNetworkBuilder {

    private String broadcastIp;
    private String localBindAddress = "0.0.0.0";
    private int port = 0xBAC0;

    public IpNetworkBuilder broadcastIp(String broadcastIp) {
        this.broadcastIp = broadcastIp;
        return this;
    }

    public IpNetworkBuilder localBindAddress(String localBindAddress) {
        this.localBindAddress = localBindAddress;
        return this;
    }

    public IpNetworkBuilder port(int port) {
        this.port = port;
        return this;
    }

    public IpNetwork build() {
        return new IpNetwork(broadcastIp, localBindAddress, port);
    }
}
