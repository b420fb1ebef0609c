/*
 * Axis service that holds the backup server's SOAP address and creates stubs bound to it.
 */
package cn.com.tallelix.wsdl;

import base.util.PropertiesTools;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The backup server's SOAP service. Its address is the setting soapAddress in config.properties.
 */
@SuppressWarnings("serial")
public class SoapCommunicationLocator extends org.apache.axis.client.Service implements SoapCommunication {

    /**
     * Read when the locator is built; PropertiesTools loads config.properties only once, so an
     * edited file counts only after a restart, and a missing key leaves this null.
     */
    private String soapCommunicationAddress = PropertiesTools.getConfigProperties("soapAddress");

    public String getSoapCommunicationAddress() {
        return soapCommunicationAddress;
    }

    public SoapCommunicationPortType getSoapCommunication() throws ServiceException {
        try {
            // A null or malformed address raises MalformedURLException, which becomes a
            // ServiceException naming the bad value.
            return getSoapCommunication(new URL(soapCommunicationAddress));
        } catch (MalformedURLException e) {
            throw new ServiceException("soapAddress is not a URL: " + soapCommunicationAddress, e);
        }
    }

    public SoapCommunicationPortType getSoapCommunication(URL portAddress) throws ServiceException {
        // Each call returns a new stub; passing this makes the stub build its calls from this
        // service.
        return new SoapCommunicationStub(portAddress, this);
    }
}
