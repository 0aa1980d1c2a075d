/* STAND-IN for the engine's VDM communications layer: its error type. */
package com.renbevex.vdm.comm;

public class VdmCommException extends Exception {

    public enum VdmCommError { COMMS_FATAL }

    private final VdmCommError mError;

    public VdmCommException(VdmCommError error) {
        super(error.name());
        mError = error;
    }

    public VdmCommError getError() {
        return mError;
    }
}
