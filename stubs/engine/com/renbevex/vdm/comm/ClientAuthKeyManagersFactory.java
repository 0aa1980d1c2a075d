/* STAND-IN for the engine's VDM communications layer: how it asks for the client-TLS keys. */
package com.renbevex.vdm.comm;

import javax.net.ssl.KeyManagerFactory;

public interface ClientAuthKeyManagersFactory {
    KeyManagerFactory getKeyManagersFactory() throws VdmCommException;
}
