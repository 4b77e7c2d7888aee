/*
 * Stand-in for the data collector's crypto manager: AES under a key of its own, as Base64 text.
 */
package com.ibm.tivoli.itcam.toolkit.util.crypto;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AMCryptoManager {
	private static AMCryptoManager instance;
	private final SecretKey key;

	private AMCryptoManager() throws RemoteException {
		try {
			key = KeyGenerator.getInstance("AES").generateKey();
		} catch (Exception e) {
			throw new RemoteException("no AES key", e);
		}
	}

	public static synchronized AMCryptoManager getInstance() throws RemoteException {
		if (instance == null) instance = new AMCryptoManager();
		return instance;
	}

	public String encrypt(String text) throws RemoteException {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RemoteException("encryption failed", e);
		}
	}
}
