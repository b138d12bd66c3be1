package com.galriza.app.data.model;

import java.io.Serializable;

/**
 * A service package the user holds, as My information lists it.
 */
public class ServiceItem implements Serializable {

	private String serviceName;
	private String serviceDate;

	public ServiceItem(String serviceName, String serviceDate) {
		this.serviceName = serviceName;
		this.serviceDate = serviceDate;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getServiceDate() {
		return serviceDate;
	}

}
