package com.bridalio.Interface;

/**
 * Callbacks of the register screen.
 */
public interface IRegister {

	void onSuccessRegister(String userName, String passwordEncrypted);

	void onExitRegister();
}
