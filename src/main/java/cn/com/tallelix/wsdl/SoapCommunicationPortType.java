/*
 * JAX-RPC remote port interface whose calls may throw RemoteException on failure.
 */
package cn.com.tallelix.wsdl;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SoapCommunicationPortType extends Remote {

    public Integer test(int first, int second) throws RemoteException;

    /**
     * Sends one message object and returns a message object.
     */
    public TagSoapMessageData sendRemoteMessage(TagSoapMessageData message)
            throws RemoteException;
}
