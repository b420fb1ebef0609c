/*
 * Each operation builds a new Axis Call: createCall sets the endpoint, the optional timeout, the
 * RPC/encoded SOAP 1.1 style, the operation name and the bean mapping, and then the operation
 * declares its parameters and return type and invokes. Since no Call is reused, the parameters set
 * for one invocation never carry over to another.
 */
package cn.com.tallelix.wsdl;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.JavaUtils;

/**
 * SOAP 1.1 rpc/encoded calls to the backup server: the operations are named in NAMESPACE and
 * TagSoapMessageData travels as the bean type NAMESPACE:TagSoapMessageData.
 */
public class SoapCommunicationStub extends org.apache.axis.client.Stub implements SoapCommunicationPortType {

    public static final String NAMESPACE = "urn:SoapCommunication";

    public static final QName MESSAGE_TYPE = new QName(NAMESPACE, "TagSoapMessageData");

    public SoapCommunicationStub(URL endpointURL, javax.xml.rpc.Service service) {
        // Falls back to a new Axis Service when none is given, because _createCall needs a service
        // to build calls from.
        this.service = service != null ? service : new org.apache.axis.client.Service();
        // Every call built by createCall targets this address.
        this.cachedEndpoint = endpointURL;
    }

    private Call createCall(String operation) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        } catch (ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        // cachedTimeout stays null unless the stub's timeout was set, and in that case Axis keeps
        // its own default.
        if (cachedTimeout != null) {
            call.setTimeout(cachedTimeout);
        }
        call.setOperationStyle(Style.RPC);
        call.setOperationUse(Use.ENCODED);
        call.setEncodingStyle(Constants.URI_SOAP11_ENC);
        // An empty SOAPAction is sent, so the server must tell the operations apart by the
        // qualified element name alone.
        call.setSOAPActionURI("");
        // The operation element is qualified by NAMESPACE, so "test" goes out as
        // {urn:SoapCommunication}test.
        call.setOperationName(new QName(NAMESPACE, operation));
        // Registered on every call so that TagSoapMessageData is encoded and decoded through its
        // bean properties in both directions.
        call.registerTypeMapping(TagSoapMessageData.class, MESSAGE_TYPE, BeanSerializerFactory.class,
                BeanDeserializerFactory.class);
        return call;
    }

    public Integer test(int first, int second) throws RemoteException {
        Call call = createCall("test");
        call.addParameter("first", XMLType.XSD_INT, int.class, ParameterMode.IN);
        call.addParameter("second", XMLType.XSD_INT, int.class, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_INT, Integer.class);
        // The two ints are boxed for invoke; test(2, 3) sends first=2 and second=3 and returns the
        // server's answer.
        Object result = call.invoke(new Object[] { first, second });
        // JavaUtils.convert turns the decoded value into an Integer if Axis returned another type.
        return (Integer) JavaUtils.convert(result, Integer.class);
    }

    public TagSoapMessageData sendRemoteMessage(TagSoapMessageData message) throws RemoteException {
        Call call = createCall("sendRemoteMessage");
        // The message is sent as one encoded part named message, of type MESSAGE_TYPE.
        call.addParameter("message", MESSAGE_TYPE, TagSoapMessageData.class, ParameterMode.IN);
        call.setReturnType(MESSAGE_TYPE, TagSoapMessageData.class);
        Object result = call.invoke(new Object[] { message });
        // The reply is decoded into a new TagSoapMessageData, so the object passed in is left as
        // it was.
        return (TagSoapMessageData) JavaUtils.convert(result, TagSoapMessageData.class);
    }
}
