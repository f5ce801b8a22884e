/*
 * Carries a host's connection details: an outside address and port, an intranet address and port,
 * the IMEI, a display name and the type flag. Without xUtils annotations, every field must be
 * copied to and from columns by the DAO's own SQL.
 */
package com.obrinia.laitesmarthome.entity;

/**
 * A row of table host, read and written by hand in SmartHomeDao. type 1 marks the current host.
 */
public class HostEntity {

	private int id;
	/**
	 * The network and intranet pairs are separate ways to reach the same host; this class does not
	 * choose between them.
	 */
	private String hostNetwork;
	private String hostIntranet;
	private int networkPort;
	private int intranetPort;
	private String imei;
	/**
	 * Any value other than 1 means this host is stored but not the current one.
	 */
	private int type;
	private String hostName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getHostNetwork() {
		return hostNetwork;
	}
	public void setHostNetwork(String hostNetwork) {
		this.hostNetwork = hostNetwork;
	}
	public String getHostIntranet() {
		return hostIntranet;
	}
	public void setHostIntranet(String hostIntranet) {
		this.hostIntranet = hostIntranet;
	}
	public int getNetworkPort() {
		return networkPort;
	}
	public void setNetworkPort(int networkPort) {
		this.networkPort = networkPort;
	}
	public int getIntranetPort() {
		return intranetPort;
	}
	public void setIntranetPort(int intranetPort) {
		this.intranetPort = intranetPort;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
