/*
 * Builds the key managers used for client authentication from a BKS keystore bundled in the app's
 * assets. Each call reopens the asset, loads the keystore with the build-configured password and
 * returns a new factory. Any failure is logged and reported to the caller as a fatal communication
 * error.
 */
package com.renbevex.client;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.renbevex.vdm.comm.ClientAuthKeyManagersFactory;
import com.renbevex.vdm.comm.VdmCommException;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;

class KeyManagerFactoryImpl implements ClientAuthKeyManagersFactory {

	private AssetManager mAssetManager;
	
	private final String SAMPLE_KEYSTORE_TYPE = "BKS";
	private final String SAMPLE_KEYSTORE_FILE = "cauth.bks";
	// The keystore's password is a setting of the build (R.string.client_auth_keystore_password).
	private final String SAMPLE_PASSWORD;

	/**
	 * The password is read once here, so each later call to getKeyManagersFactory uses the same
	 * value.
	 */
	KeyManagerFactoryImpl(Context context) {
		mAssetManager = context.getAssets();
		SAMPLE_PASSWORD = context.getString(R.string.client_auth_keystore_password);
	}

	@Override
	public KeyManagerFactory getKeyManagersFactory() throws VdmCommException {
		try {
			// The keystore is looked up under the assets' files folder, here files/cauth.bks.
			final InputStream istream = mAssetManager.open("files/"+SAMPLE_KEYSTORE_FILE);
	        final KeyStore keyStore = KeyStore.getInstance(SAMPLE_KEYSTORE_TYPE);
			keyStore.load(istream, SAMPLE_PASSWORD.toCharArray());

			KeyManagerFactory kmf = KeyManagerFactory
	                .getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The one password must unlock both the store and its private keys; a key stored under
			// another password fails with UnrecoverableKeyException.
			kmf.init(keyStore, SAMPLE_PASSWORD.toCharArray());

			return kmf;
		} catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException | CertificateException | IOException e) {
			Log.e(getClass().getSimpleName(),
				  "An error occurred during key manager factory setup: '" + e.toString() + "'.");			
			throw new VdmCommException(VdmCommException.VdmCommError.COMMS_FATAL);
		}
	}

}
