/*
 * Defines the binder contract for the dual-partition update service and both ends of it. Proxy
 * turns each call into a transaction: it writes the interface token and arguments into a Parcel,
 * sends it with a numbered code, and reads any exception and int result from the reply.
 * Stub.onTransact does the reverse on the service side, checking the token, reading arguments in
 * the same order and calling the implementing method. asInterface uses a same-process object
 * directly or wraps a remote binder in a Proxy, and a static default implementation can answer
 * calls the remote side does not handle.
 */
package com.renbevex.dualpart.service.lib;

import java.util.List;

/**
 * Binder interface of the dual-partition update service.
 */
public interface IRBDualPartService extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			IRBDualPartService {
		/**
		 * The token written by every Proxy call and checked by enforceInterface in onTransact;
		 * both sides must use the same string or enforceInterface throws.
		 */
		private static final String DESCRIPTOR = "com.renbevex.dualpart.service.lib.IRBDualPartService";

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface find it, so
			// asInterface returns it directly within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.renbevex.dualpart.service.lib.IRBDualPartService
		 * interface, generating a proxy if needed.
		 */
		public static IRBDualPartService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null local interface means the binder lives in this process and is used
			// without parceling; otherwise calls go through a new Proxy.
			android.os.IInterface iin = (android.os.IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRBDualPartService))) {
				return ((IRBDualPartService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each case reads arguments in exactly the order the matching Proxy method writes
			// them; any mismatch would misread the Parcel.
			switch (code) {
			// Answers a descriptor query without an interface-token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_applyPayload: {
				data.enforceInterface(DESCRIPTOR);
				this.applyPayload(data.readString(), data.readLong(), data.readLong(), data.createStringArrayList());
				// The no-exception header is written before any result, because Proxy calls
				// readException before readInt.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resume: {
				data.enforceInterface(DESCRIPTOR);
				this.resume();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancel: {
				data.enforceInterface(DESCRIPTOR);
				this.cancel();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getUpdateStatus: {
				data.enforceInterface(DESCRIPTOR);
				final int result = this.getUpdateStatus();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getUpdateProgress: {
				data.enforceInterface(DESCRIPTOR);
				final int result = this.getUpdateProgress();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getUpdateCompleted: {
				data.enforceInterface(DESCRIPTOR);
				final int result = this.getUpdateCompleted();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getCurrentSlot: {
				data.enforceInterface(DESCRIPTOR);
				final int result = this.getCurrentSlot();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			// Codes not matched above are left to the Binder superclass.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation holding the remote binder; each method obtains two Parcels
		 * and recycles them in finally, so they go back to the pool even when transact or
		 * readException throws.
		 */
		private static class Proxy implements IRBDualPartService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void applyPayload(final String zipFilePath, final long offset, final long size, final List<String> headerKeyValuePairs) throws android.os.RemoteException {
				final android.os.Parcel data = android.os.Parcel.obtain();
				final android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(zipFilePath);
					data.writeLong(offset);
					data.writeLong(size);
					data.writeStringList(headerKeyValuePairs);
					// Flag 0 makes this a two-way call that waits for the reply Parcel.
					final boolean remote = mRemote.transact(TRANSACTION_applyPayload, data, reply, 0);
					// When transact reports the code was not handled and a default implementation
					// is registered, that default answers the call instead of the reply being
					// read.
					if (!remote && (Stub.getDefaultImpl() != null)) {
						Stub.getDefaultImpl().applyPayload(zipFilePath, offset, size, headerKeyValuePairs);
						return;
					}
					// Rethrows an exception recorded by the service side; with none recorded it
					// only consumes the header.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void resume() throws android.os.RemoteException {
				final android.os.Parcel data = android.os.Parcel.obtain();
				final android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					final boolean remote = mRemote.transact(TRANSACTION_resume, data, reply, 0);
					if (!remote && (Stub.getDefaultImpl() != null)) {
						Stub.getDefaultImpl().resume();
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void cancel() throws android.os.RemoteException {
				final android.os.Parcel data = android.os.Parcel.obtain();
				final android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					final boolean remote = mRemote.transact(TRANSACTION_cancel, data, reply, 0);
					if (!remote && (Stub.getDefaultImpl() != null)) {
						Stub.getDefaultImpl().cancel();
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getUpdateStatus() throws android.os.RemoteException {
				final android.os.Parcel data = android.os.Parcel.obtain();
				final android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					final boolean remote = mRemote.transact(TRANSACTION_getUpdateStatus, data, reply, 0);
					if (!remote && (Stub.getDefaultImpl() != null)) {
						return Stub.getDefaultImpl().getUpdateStatus();
					}
					reply.readException();
					// The int result follows the exception header written by onTransact.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getUpdateProgress() throws android.os.RemoteException {
				final android.os.Parcel data = android.os.Parcel.obtain();
				final android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					final boolean remote = mRemote.transact(TRANSACTION_getUpdateProgress, data, reply, 0);
					if (!remote && (Stub.getDefaultImpl() != null)) {
						return Stub.getDefaultImpl().getUpdateProgress();
					}
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getUpdateCompleted() throws android.os.RemoteException {
				final android.os.Parcel data = android.os.Parcel.obtain();
				final android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					final boolean remote = mRemote.transact(TRANSACTION_getUpdateCompleted, data, reply, 0);
					if (!remote && (Stub.getDefaultImpl() != null)) {
						return Stub.getDefaultImpl().getUpdateCompleted();
					}
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getCurrentSlot() throws android.os.RemoteException {
				final android.os.Parcel data = android.os.Parcel.obtain();
				final android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					final boolean remote = mRemote.transact(TRANSACTION_getCurrentSlot, data, reply, 0);
					if (!remote && (Stub.getDefaultImpl() != null)) {
						return Stub.getDefaultImpl().getCurrentSlot();
					}
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Static, so one default is shared by every Proxy in the process; it is set through
			 * Stub.setDefaultImpl.
			 */
			public static IRBDualPartService sDefaultImpl;

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}

		/** Methods definitions. */
		static final int TRANSACTION_applyPayload = 1;
		/**
		 * Codes shared by onTransact and Proxy, numbered from 1 upward in declaration order;
		 * changing one side alone would route calls to the wrong method.
		 */
		static final int TRANSACTION_resume = 2;
		static final int TRANSACTION_cancel = 3;
		static final int TRANSACTION_getUpdateStatus = 4;
		static final int TRANSACTION_getUpdateProgress = 5;
		static final int TRANSACTION_getUpdateCompleted = 6;
		static final int TRANSACTION_getCurrentSlot = 7;

		/**
		 * Only the first non-null implementation is kept: a null argument or a second call returns
		 * false and leaves the existing default in place.
		 */
		public static boolean setDefaultImpl(IRBDualPartService impl) {
			if ((Proxy.sDefaultImpl != null) || (impl == null)) {
				return false;
			}
			Proxy.sDefaultImpl = impl;
			return true;
		}

		public static IRBDualPartService getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}
	}

	/**
	 * Every call may throw RemoteException; DualPartManager catches it together with all other
	 * exceptions.
	 */
	public void applyPayload(final String zipFilePath, final long offset, final long size, final List<String> headerKeyValuePairs) throws android.os.RemoteException;
	public void resume() throws android.os.RemoteException;
	public void cancel() throws android.os.RemoteException;
	public int getUpdateStatus() throws android.os.RemoteException;
	public int getUpdateProgress() throws android.os.RemoteException;
	public int getUpdateCompleted() throws android.os.RemoteException;
	public int getCurrentSlot() throws android.os.RemoteException;

	/**
	 * No-op implementation: void methods do nothing, int queries return 0 and asBinder returns
	 * null, so no binder stands behind it.
	 */
	class Default implements IRBDualPartService {
		public Default() {}

		@Override
		public void applyPayload(final String zipFilePath, final long offset, final long size, final List<String> headerKeyValuePairs) throws android.os.RemoteException {}

		@Override
		public void resume() throws android.os.RemoteException {}

		@Override
		public void cancel() throws android.os.RemoteException {}

		@Override
		public int getUpdateStatus() throws android.os.RemoteException {
			return 0;
		}

		@Override
		public int getUpdateProgress() throws android.os.RemoteException {
			return 0;
		}

		@Override
		public int getUpdateCompleted() throws android.os.RemoteException {
			return 0;
		}

		@Override
		public int getCurrentSlot() throws android.os.RemoteException {
			return 0;
		}

		@Override
		public android.os.IBinder asBinder() {
			return null;
		}
	}
}
