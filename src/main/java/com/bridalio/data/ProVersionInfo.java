/*
 * Setter-filled holder with no logic. The expiry and purchase dates are plain strings never parsed
 * here, so any comparison against the current time falls to the caller. activeDevice and
 * customerType are ints whose range is not checked, and any field left unset stays null or zero.
 */
package com.bridalio.data;

/**
 * Details of a pro version purchase as the server reports them.
 */
public class ProVersionInfo {

	/**
	 * Kept as text in whatever form the setter is given; nothing here validates it.
	 */
	private String expiredDate;

	private String purchaseDate;

	private String purchaseMethod;

	private String purchaseInfo;

	private int activeDevice;

	private int customerType;

	public ProVersionInfo() {}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getPurchaseMethod() {
		return purchaseMethod;
	}

	public void setPurchaseMethod(String purchaseMethod) {
		this.purchaseMethod = purchaseMethod;
	}

	public String getPurchaseInfo() {
		return purchaseInfo;
	}

	public void setPurchaseInfo(String purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}

	public int getActiveDevice() {
		return activeDevice;
	}

	public void setActiveDevice(int activeDevice) {
		this.activeDevice = activeDevice;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}
}
