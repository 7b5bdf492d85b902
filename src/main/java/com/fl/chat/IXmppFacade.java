/*
 * Binder interface that sends one ChatMessage and returns a boolean, usable across processes: Stub
 * is the receiving side and Proxy the calling side, and both write and read the same parcel
 * layout.
 */
package com.fl.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXmppFacade extends IInterface {
    public boolean sendMessage(ChatMessage msg) throws RemoteException;
    /**
     * Subclasses implement sendMessage; the constructor attaches this object under DESCRIPTOR so
     * local lookups find it.
     */
    public static abstract class Stub extends Binder implements IXmppFacade {
        private static final java.lang.String DESCRIPTOR = "com.fl.chat.IXmppFacade";
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public Stub(){
            this.attachInterface(this,DESCRIPTOR);
        }
        /**
         * Returns the local object when the binder lives in this process, otherwise wraps it in a
         * Proxy; null gives null.
         */
        public static IXmppFacade asInterface(android.os.IBinder obj){
            if((obj ==null)){
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(((iin!=null)&&(iin instanceof IXmppFacade))){
                return ((IXmppFacade)iin);
            }
            return new IXmppFacade.Stub.Proxy(obj);
        }
        public android.os.IBinder asBinder(){
            return this;
        }
        /**
         * Unpacks a sendMessage call, runs it, and writes the result as 1 or 0 after the
         * no-exception marker.
         */
        @Override public boolean onTransact(int code,android.os.Parcel data,android.os.Parcel reply,int flags)throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMessage:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.fl.chat.ChatMessage _arg0;
                    // A leading int of 0 means null; any other value means a ChatMessage follows.
                    if ((0!=data.readInt())) {
                        _arg0 = com.fl.chat.ChatMessage.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    boolean _result = this.sendMessage(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Marshals calls into parcels and sends them through the remote binder, waiting for the
         * reply.
         */
        private static class Proxy implements com.fl.chat.IXmppFacade
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote){
                mRemote = remote;
            }
            public android.os.IBinder asBinder(){
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }
            @Override public boolean sendMessage(com.fl.chat.ChatMessage msg) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    // The interface token must come first because onTransact checks it with
                    // enforceInterface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg!=null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // Both parcels are recycled even when the transaction or reply reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
