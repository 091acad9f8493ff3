/*
 * A Response that carries one Device alongside the inherited code and msg.
 */
package com.ixlatec.demo.model.response;

import com.ixlatec.demo.model.Device;

public class DeviceResponse extends Response {
	private Device device;

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
