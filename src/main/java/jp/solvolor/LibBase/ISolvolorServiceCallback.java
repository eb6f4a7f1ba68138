/*
 * Binder contract that carries one-way events, each an id and a detail int, across processes. Stub
 * is the receiving side: an implementation subclasses it, and onTransact checks the interface
 * token, reads the two ints in order and calls onEvent. A sender calls asInterface on the IBinder
 * it holds. It gets the Stub itself when the binder is local, or otherwise a Proxy that writes the
 * token, id and detail into a Parcel. The Proxy sends that Parcel with FLAG_ONEWAY, so the caller
 * never waits for the receiver. The write order in Proxy.onEvent must match the read order in
 * onTransact.
 */
package jp.solvolor.LibBase;

public interface ISolvolorServiceCallback extends android.os.IInterface {
	public abstract void onEvent(int id, int detail)
			throws android.os.RemoteException;

	public static abstract class Stub extends android.os.Binder implements
			jp.solvolor.LibBase.ISolvolorServiceCallback {
		private static final java.lang.String DESCRIPTOR = "jp.solvolor.LibBase.ISolvolorServiceCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISolvolorServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static jp.solvolor.LibBase.ISolvolorServiceCallback asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local object is returned directly, so in-process calls skip parceling and run
			// synchronously on the caller's thread.
			if (((iin != null) && (iin instanceof jp.solvolor.LibBase.ISolvolorServiceCallback))) {
				return ((jp.solvolor.LibBase.ISolvolorServiceCallback) iin);
			}
			return new jp.solvolor.LibBase.ISolvolorServiceCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onEvent: {
				// enforceInterface throws SecurityException when the parcel's token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				// Nothing is written to reply because the call is one-way and the sender passes no
				// reply parcel.
				this.onEvent(_arg0, _arg1);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				jp.solvolor.LibBase.ISolvolorServiceCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onEvent(int id, int detail)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeInt(detail);
					// With FLAG_ONEWAY, transact returns once the parcel is queued, and remote
					// exceptions from onEvent do not come back to the caller.
					mRemote.transact(Stub.TRANSACTION_onEvent, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
