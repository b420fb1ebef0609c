/*
 * JAX-RPC service that supplies stubs of the SOAP communication port type, optionally bound to a
 * caller-given URL.
 */
package cn.com.tallelix.wsdl;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface SoapCommunication extends Service {

    public String getSoapCommunicationAddress();

    public SoapCommunicationPortType getSoapCommunication() throws ServiceException;

    /**
     * Binds the stub to the given endpoint URL.
     */
    public SoapCommunicationPortType getSoapCommunication(URL portAddress) throws ServiceException;
}
